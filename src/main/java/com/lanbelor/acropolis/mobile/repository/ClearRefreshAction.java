/*
 * Completion callback for createEntry: once the create request finishes, it pushes the entry's
 * ideas id to the repository's refresh subject so listeners can reload.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.Ideas;

import io.reactivex.functions.Action;

final class ClearRefreshAction implements Action {
    final Ideas.EntryEditable entry;

    ClearRefreshAction(Ideas.EntryEditable entry) {
        this.entry = entry;
    }

    @Override
    public final void run() {
        IdeasRepository.accessRefreshSubject(IdeasRepository.INSTANCE).onNext(entry.getIdeasId());
    }
}
