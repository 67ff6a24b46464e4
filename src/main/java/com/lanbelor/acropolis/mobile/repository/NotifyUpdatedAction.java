/*
 * Completion callback for updateEntry: after the edit request completes, it emits the ideasId and
 * entryId pair to observeUpdated subscribers.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.Ideas;

import java.util.Objects;

import io.reactivex.functions.Action;
import io.reactivex.subjects.PublishSubject;
import kotlin.Pair;

final class NotifyUpdatedAction implements Action {
    final Ideas.EntryEditable entry;

    NotifyUpdatedAction(Ideas.EntryEditable entry) {
        this.entry = entry;
    }

    @Override
    public final void run() {
        PublishSubject<Pair<String, String>> subject = IdeasRepository.accessUpdatedSubject(IdeasRepository.INSTANCE);
        String ideasId = entry.getIdeasId();
        String entryId = entry.getEntryId();
        // A null entry id throws inside doOnComplete, which RxJava routes to the Completable's
        // error instead of emitting the event.
        Objects.requireNonNull(entryId);
        subject.onNext(new Pair<>(ideasId, entryId));
    }
}
