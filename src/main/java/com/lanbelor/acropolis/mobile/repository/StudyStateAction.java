/*
 * Completion callback for saveStudyState. It holds the values sent with the request and, once the
 * save completes, publishes a KnowledgeViewState for that content on the shared study-state
 * subject.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.KnowledgeViewState;

import io.reactivex.functions.Action;

final class StudyStateAction implements Action {
    final String contentId;
    final float eduTime;
    final boolean firstEndYn;
    final boolean completed;

    StudyStateAction(String contentId, float eduTime, boolean firstEndYn, boolean completed) {
        this.contentId = contentId;
        this.eduTime = eduTime;
        this.firstEndYn = firstEndYn;
        this.completed = completed;
    }

    @Override
    public final void run() {
        // The published flag ORs both inputs. For example, firstEndYn false with completed true
        // still yields true.
        KnowledgeRepository.getStudyStateSubject(KnowledgeRepository.INSTANCE).onNext(new KnowledgeViewState(contentId, eduTime, firstEndYn || completed));
    }
}
