/*
 * Side effect in getTalkDetail that marks a talk as seen and publishes its comment count to
 * observeCommentCount subscribers.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.TalkDetail;
import com.lanbelor.acropolis.mobile.util.AppPreferences;

import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;
import kotlin.TuplesKt;

final class RecordCommentCount<T> implements Consumer<TalkDetail> {
    RecordCommentCount(String contentId) {
        this.contentId = contentId;
    }

    @Override
    public final void accept(TalkDetail it) {
        // The stored flag is copied before it is set, so the emitted detail still reports whether
        // this is the first view; the preference is written only when the flag was false.
        it.setDisplayed(AppPreferences.INSTANCE.isTalkDisplayed(it.getTalkDetail().getContentId()));
        int commentCount;
        if (!it.isDisplayed()) {
            AppPreferences.INSTANCE.setTalkDisplayed(it.getTalkDetail().getContentId(), true);
        }

        PublishSubject subject = TalkRepository.getCommentCountSubject(TalkRepository.instance);
        String id = contentId;
        Integer commentCnt = it.getTalkDetail().getCommentCnt();
        // A null count is published as 0. The pair is keyed on the id that was requested, not on
        // the id inside the detail.
        if (commentCnt != null) {
            commentCount = commentCnt;
        } else {
            commentCount = 0;
        }

        subject.onNext(TuplesKt.to(id, commentCount));
    }

    final String contentId;
}
