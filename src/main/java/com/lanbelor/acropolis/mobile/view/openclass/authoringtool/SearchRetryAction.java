/*
 * The retry action of the search error screen, which runs the failed page's search again.
 */
package com.lanbelor.acropolis.mobile.view.openclass.authoringtool;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class SearchRetryAction extends Lambda implements Function0 {
    final SearchErrorConsumer consumer;

    SearchRetryAction(SearchErrorConsumer consumer) {
        super(0);
        this.consumer = consumer;
    }

    public final void retry() {
        // Reuses the page and fragment held by the consumer, so a retry asks for exactly the page
        // that failed.
        UserSearchFragment.retrySearch(consumer.fragment, consumer.page);
    }

    @Override
    public Object invoke() {
        retry();
        return Unit.INSTANCE;
    }
}
