/*
 * Handles a failed member search, reacting differently for the first page and for later pages of
 * results.
 */
package com.lanbelor.acropolis.mobile.view.openclass.authoringtool;

import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.extensions.ErrorMapperKt;
import com.lanbelor.acropolis.mobile.extensions.FragmentUtilsKt;
import com.lanbelor.acropolis.mobile.view.common.ProgressController;
import com.lanbelor.acropolis.mobile.view.common.ProgressView;

import io.reactivex.functions.Consumer;

final class SearchErrorConsumer<T> implements Consumer<Throwable> {
    final UserSearchFragment fragment;
    final int page;

    SearchErrorConsumer(UserSearchFragment fragment, int page) {
        this.fragment = fragment;
        this.page = page;
    }

    @Override
    public final void accept(Throwable throwable) {
        Throwable it = throwable;
        // Page 1 replaces the content with an error screen whose action retries the same page.
        // Later pages keep the loaded rows, ask the adapter to try loading more after a delay, and
        // show a short toast with the mapped error message.
        if (page == 1) {
            ProgressController.Defaults.setErrorMode$default((ProgressView)fragment._$_findCachedViewById(ViewIds.progressView), ErrorMapperKt.toErrorMsgId(it), false, 2, null).setActionBlock(new SearchRetryAction(this));
        } else {
            UserSearchFragment.adapterOf(fragment).loadMoreWithDelay();
            FragmentUtilsKt.showToast(fragment, ErrorMapperKt.toErrorMsgId(it));
        }
    }
}
