/*
 * Completion callback for deleteEntry: once removal finishes, it emits the ideasId and entryId
 * pair on the subject that observeCreated exposes.
 */
package com.lanbelor.acropolis.mobile.repository;

import io.reactivex.functions.Action;
import kotlin.Pair;

final class NotifyDeletedAction implements Action {
    final String ideasId;
    final String entryId;

    NotifyDeletedAction(String ideasId, String entryId) {
        this.ideasId = ideasId;
        this.entryId = entryId;
    }

    @Override
    public final void run() {
        IdeasRepository.accessCreatedSubject(IdeasRepository.INSTANCE).onNext(new Pair<>(ideasId, entryId));
    }
}
