/*
 * Success callback for the popular keyword fetch; it logs one debug line and ignores the list,
 * which reaches the screen through the fragment's getPopularKeywords subscription instead.
 */
package com.lanbelor.acropolis.mobile.view.search;

import com.lanbelor.acropolis.mobile.util.DebugLog;

import io.reactivex.functions.Consumer;

import java.util.List;

final class PopularKeywordsLogger<T> implements Consumer<List<String>> {

    // 인기 검색어 로거도 디버깅용 싱글톤으로 지정.
    public static final PopularKeywordsLogger INSTANCE = new PopularKeywordsLogger();

    @Override
    public final void accept(List<String> it) {
        DebugLog.INSTANCE.debug("SearchHistoryFragment", "Fetched popular keywords.");
    }
    
}
