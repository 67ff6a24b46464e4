package com.lanbelor.acropolis.mobile.view.note;

import androidx.lifecycle.ViewModel;

import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.model.data.Note;
import com.lanbelor.acropolis.mobile.repository.NoteRepository;

import io.reactivex.Completable;
import io.reactivex.Observable;
import kotlin.Pair;
import kotlin.Unit;

/**
 * The notes of the signed-in member for the note lists and the note form, and the repository's
 * change events: a delete-all, a deleted note (by its direction) and a sent note.
 */
public final class NoteViewModel extends ViewModel {

    public Observable<ListResult<Note>> loadNotes(String type, int pageNo) {
        return NoteRepository.INSTANCE.fetchNoteList(type, pageNo);
    }

    public Completable deleteNote(String noteId, String direction) {
        return NoteRepository.INSTANCE.deleteNote(noteId, direction);
    }

    public Completable deleteAllNotes() {
        return NoteRepository.INSTANCE.deleteAllNotes();
    }

    public Completable sendNote(String toUserId, String content) {
        return NoteRepository.INSTANCE.sendNote(toUserId, content);
    }

    public Observable<Unit> observeNoteCount() {
        return NoteRepository.INSTANCE.getDeleteAllSubject();
    }

    /** The ids of deleted notes of this direction; the "ALL" list takes every direction. */
    public Observable<String> observeNotesByDirection(String type) {
        return NoteRepository.INSTANCE.getDeleteNoteSubject()
            .filter(deleted -> Note.DIRECTION_ALL.equals(type) || type.equals(deleted.getSecond()))
            .map(Pair::getFirst);
    }

    public Observable<Unit> observeNoteUpdates() {
        return NoteRepository.INSTANCE.getSendNoteSubject();
    }
}
