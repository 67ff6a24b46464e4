/*
 * RxJava consumer that logs, under TalkCommentRankingFragment's tag, that a ranking fetch for the
 * captured content id emitted a result. TalkCommentRankingFragment.requestComments attaches it
 * with doOnNext, so it runs once for each emitted list, before downstream subscribers see it.
 */
package com.lanbelor.acropolis.mobile.view.talk.fragment;

import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.model.data.Talk;
import com.lanbelor.acropolis.mobile.util.DebugLog;

import kotlin.jvm.internal.Intrinsics;

final class CommentRankingLogger<T> implements io.reactivex.functions.Consumer<ListResult<Talk.Comment>> {
    final String contentId;

    CommentRankingLogger(String str) {
        this.contentId = str;
    }

    @Override
    public final void accept(ListResult<Talk.Comment> listResult) {
        DebugLog debugLog = DebugLog.instance;
        String TAG = TalkCommentRankingFragment.getTAG();
        Intrinsics.checkNotNullExpressionValue(TAG, "TAG");
        debugLog.debug(TAG, "Fetched talk comment ranking " + this.contentId);
    }
}
