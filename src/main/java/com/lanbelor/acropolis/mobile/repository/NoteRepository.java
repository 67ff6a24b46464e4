/*
 * Sends, lists and deletes notes through a lazily created MessageService. After each successful
 * send or delete it pushes an event into one of three shared BehaviorSubjects so other parts of
 * the app can react. Each request method only builds a parameter map and wires the call. The event
 * is emitted from doOnComplete, so a failed request emits nothing. Because the subjects are
 * BehaviorSubjects, a subscriber that arrives later still receives the most recent event.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.model.data.Note;
import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.api.ApiFactory;
import com.lanbelor.acropolis.mobile.api.MessageService;
import com.lanbelor.acropolis.mobile.util.DebugLog;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Function;
import io.reactivex.subjects.BehaviorSubject;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import retrofit2.Response;

import java.util.Map;

public final class NoteRepository {
    public static final NoteRepository INSTANCE = new NoteRepository();
    
    /**
     * These subjects are static and never completed. Each keeps only its latest value to replay to
     * new subscribers.
     */
    private static final BehaviorSubject<Unit> deleteAllSubject = BehaviorSubject.create();
    private static final BehaviorSubject<Pair<String, String>> deleteNoteSubject = BehaviorSubject.create();
    private static final BehaviorSubject<Unit> sendNoteSubject = BehaviorSubject.create();
    
    /**
     * The service is created on the first getNoteService call, not when the class loads, and is
     * then reused for every request.
     */
    private static final Lazy<MessageService> noteService =
        LazyKt.lazy(() -> ApiFactory.INSTANCE.createService(MessageService.class, false, false));
    
    private MessageService getNoteService() {
        return noteService.getValue();
    }
    
    private NoteRepository() { }
    
    public final Completable deleteNote(String noteId, String direction) {
        DebugLog.INSTANCE.debug("NoteRepository", "deleteNote");
        
        // direction is sent as msgType. The same (noteId, direction) pair is published after
        // success so listeners can remove exactly that note.
        Map map = MapsKt.mapOf(new Pair("msgType", direction), new Pair("msgId", noteId));
        Completable completable = getNoteService()
            .removeMessage(map)
            .ignoreElements()
            .doOnComplete((Action) (new Action() {
                public final void run() {
                    // This runs only when the request completes without error. Because it is a
                    // doOnComplete, the event is published before the returned Completable signals
                    // completion downstream.
                    NoteRepository.INSTANCE.getDeleteNoteSubject().onNext(new Pair(noteId, direction));
                }
            }));
        return completable;
    }
    
    public final Completable deleteAllNotes() {
        DebugLog.INSTANCE.debug("NoteRepository", "deleteNoteAll");
        
        // An empty map is sent, so the request carries no filter parameters.
        Map map = MapsKt.emptyMap();
        Completable completable = getNoteService()
            .removeAllMessage(map)
            .ignoreElements()
            .doOnComplete((Action) (new Action() {
                public final void run() {
                    NoteRepository.INSTANCE.getDeleteAllSubject().onNext(Unit.INSTANCE);
                }
            }));
        return completable;
    }
    
    public final Observable<ListResult<Note>> fetchNoteList(String direction, int pageNo) {
        DebugLog.INSTANCE.debug("NoteRepository", "fetchNoteList");
        
        // Page size is fixed at 15. pageNo is passed through unchanged, so first-page numbering is
        // whatever the server expects.
        Map map = MapsKt.mapOf(
            new Pair("msgType", direction),
            new Pair("pageNo", pageNo),
            new Pair("pageInqCnt", 15));
        
        Observable<ListResult<Note>> observable = getNoteService().getMessageList(map).map(
            new Function<Response<DefaultResponse<ListResult<Note>>>, ListResult<Note>>() {
                @Override
                public ListResult<Note> apply(Response<DefaultResponse<ListResult<Note>>> it) {
                    DefaultResponse<ListResult<Note>> body = it.body();
                    // If the response has no body, which Retrofit returns for unsuccessful HTTP
                    // responses, this throws inside map. The Observable then errors instead of
                    // emitting.
                    Intrinsics.checkNotNull(body);
                    return body.getResult();
                }
            });
        return observable;
    }
    
    public final BehaviorSubject<Unit> getDeleteAllSubject() {
        return deleteAllSubject;
    }
    
    public final BehaviorSubject<Pair<String, String>> getDeleteNoteSubject() {
        return deleteNoteSubject;
    }
    
    public final BehaviorSubject<Unit> getSendNoteSubject() {
        return sendNoteSubject;
    }
    
    public final Completable sendNote(String toUserId, String content) {
        DebugLog.INSTANCE.debug("NoteRepository", "sendNote");
        
        // content must be non-null. The title keeps at most the first 20 characters: a 5-character
        // note keeps all 5, and a 30-character note is cut to characters 0 through 19. msgNote
        // always carries the full text.
        Pair[] pair = new Pair[]{
            new Pair("recvUserid", toUserId),
            new Pair("title", content.substring(0, Math.min(20, content.length()))),
            new Pair("msgNote", content)};
        
        Map map = MapsKt.mapOf(pair);
        
        Completable completable = getNoteService()
            .sendMessage(map)
            .ignoreElements()
            .doOnComplete((Action) (new Action() {
                public final void run() {
                    NoteRepository.INSTANCE.getSendNoteSubject().onNext(Unit.INSTANCE);
                }
            }));
        return completable;
    }
}
