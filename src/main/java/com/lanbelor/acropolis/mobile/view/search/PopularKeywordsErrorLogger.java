/*
 * Error callback for SearchHistoryFragment's popular keyword fetch; it only logs the failure with
 * its throwable under that fragment's tag.
 */
package com.lanbelor.acropolis.mobile.view.search;

import com.lanbelor.acropolis.mobile.util.DebugLog;

import io.reactivex.functions.Consumer;

final class PopularKeywordsErrorLogger<T> implements Consumer<Throwable> {

    // 디버깅용으로 싱글톤으로 찍어놓음.
    public static final PopularKeywordsErrorLogger INSTANCE = new PopularKeywordsErrorLogger();

    @Override
    public final void accept(Throwable it) {
        DebugLog.INSTANCE.errorWithThrowable("SearchHistoryFragment", "Failed fetch popular keywords.", it);
    }
    
}
