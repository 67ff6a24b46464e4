/*
 * Singleton front for the ideas service. Read methods pass a payload map to the service and unwrap
 * the response with a mapper. Create, update and delete send a request, drop its response and then
 * publish an event. Events flow through three PublishSubjects that screens reach through the
 * observe methods, while the helper classes reach the subjects, the service and the content
 * resolver through the static access methods. The service is created lazily on first use, and the
 * content resolver comes from the running application instance.
 */
package com.lanbelor.acropolis.mobile.repository;

import android.app.Application;
import android.content.ContentResolver;

import com.lanbelor.acropolis.mobile.AcropolisApplication;
import com.lanbelor.acropolis.mobile.model.data.DeviceType;
import com.lanbelor.acropolis.mobile.model.data.Ideas;
import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.api.BlackService;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import java.util.ArrayList;
import java.util.Map;

/**
 * Ideas API Repository: Fetch data from ideas service api.
 */
public final class IdeasRepository {

    public static final IdeasRepository INSTANCE = new IdeasRepository();

    /* RxJava Subject: Publish CRUD event */
    private static final PublishSubject<Pair<String, String>> createdSubject;
    /**
     * PublishSubject keeps no history, so only subscribers attached before an emission receive it;
     * a screen that subscribes after an edit sees nothing for that edit.
     */
    private static final PublishSubject<Pair<String, String>> updatedSubject;
    private static final PublishSubject<String> refreshSubject;
    /**
     * ServiceInitializer builds this on the first getValue call, and Kotlin's default lazy is
     * synchronized, so concurrent first calls still create one service.
     */
    private static final Lazy<BlackService> serviceLazy;

    static {
        createdSubject = PublishSubject.create();
        updatedSubject = PublishSubject.create();
        refreshSubject = PublishSubject.create();
        serviceLazy = LazyKt.lazy(ServiceInitializer.INSTANCE);
    }

    private IdeasRepository() {}

    /* Accessors for the helper classes of this repository */
    public static final ContentResolver accessContentResolver(IdeasRepository repository) {
        return repository.getContentResolver();
    }

    public static final PublishSubject<Pair<String, String>> accessCreatedSubject(IdeasRepository repository) {
        return createdSubject;
    }

    public static final PublishSubject<String> accessRefreshSubject(IdeasRepository repository) {
        return refreshSubject;
    }

    public static final PublishSubject<Pair<String, String>> accessUpdatedSubject(IdeasRepository repository) {
        return updatedSubject;
    }

    public static final BlackService accessIdeasService(IdeasRepository repository) {
        return repository.getIdeasService();
    }

    private final ContentResolver getContentResolver() {
        Application application = AcropolisApplication.Companion.getInstance();
        // Null when the application instance is not set; the multipart builders require it to be
        // non-null only when they attach a file.
        return application != null ? application.getContentResolver() : null;
    }

    private final BlackService getIdeasService() {
        return serviceLazy.getValue();
    }

    /*
     * Raw Datasource API
     * @see BlackService
     */

    public final Observable<ListResult<Ideas>> getIdeasList(int pageNo) {
        Map payload = MapsKt.mapOf(TuplesKt.to("pageNo", pageNo));
        Observable observable = getIdeasService().getBlackList(payload)
                .map(IdeasListMapper.INSTANCE);
        return observable;
    }

    public final Observable<ListResult<Ideas.Entry>> getEntries(String ideasId, int pageNo) {
        Map payload = MapsKt.mapOf(TuplesKt.to("contentId", ideasId), TuplesKt.to("pageNo", pageNo));
        Observable observable = getIdeasService().getBlackParticipationList(payload)
                .map(EntryListMapper.INSTANCE);
        return observable;
    }

    public final Observable<Ideas.Entry> getEntry(String entryId) {
        Map payload = MapsKt.mapOf(TuplesKt.to("prtcId", entryId));
        Observable observable = getIdeasService().getBlackParticipationDetail(payload)
                .map(EntryInfoMapper.INSTANCE);
        return observable;
    }

    public final Observable<Ideas.Detail> getIdeasDetail(String ideasId) {
        Map payload = MapsKt.mapOf(TuplesKt.to("contentId", ideasId));
        Observable observable = getIdeasService().getBlackDetail(payload)
                .map(IdeasDetailMapper.INSTANCE);
        return observable;
    }

    /* Event API */
    public final Observable<String> observeRefresh() {
        // Returns the subject itself, typed as Observable, so callers work only with the
        // subscribing side.
        return refreshSubject;
    }

    public final Observable<Pair<String, String>> observeCreated() {
        return createdSubject;
    }

    public final Observable<Pair<String, String>> observeUpdated() {
        return updatedSubject;
    }

    /* Execute CRUD operation, publish event. */
    public final Completable createEntry(Ideas.EntryEditable entry) {
        // The part list is created when createEntry is called and filled by
        // EntryWriteParamsBuilder on subscription before it is sent. The response is discarded,
        // and the refresh event fires only on completion, so a failed request publishes nothing.
        Completable completable = Observable.just(new ArrayList<okhttp3.MultipartBody.Part>())
                .doOnNext(new EntryWriteParamsBuilder(entry))
                .flatMap(WriteEntryMapper.INSTANCE)
                .ignoreElements()
                .doOnComplete(new ClearRefreshAction(entry));
        return completable;
    }

    public final Completable updateEntry(Ideas.EntryEditable entry) {
        // fromCallable defers building the parts to subscription time, so the entry's fields are
        // read when the request starts. On completion, the ideasId and entryId pair goes to
        // observeUpdated.
        Completable completable = Observable.fromCallable(new EntryEditParamsCallable(entry))
                .flatMap(UpdateEntryMapper.INSTANCE)
                .ignoreElements()
                .doOnComplete(new NotifyUpdatedAction(entry));
        return completable;
    }

    public final Completable deleteEntry(String ideasId, String entryId) {
        // After the removal request completes, NotifyDeletedAction publishes the ideasId and
        // entryId pair; ideasId is used only for that event and not in the payload.
        Map payload = MapsKt.mapOf(TuplesKt.to("prtcId", entryId), TuplesKt.to("deviceType", DeviceType.Android));
        Completable completable = getIdeasService().removeBlackParticipation(payload)
                .ignoreElements()
                .doOnComplete(new NotifyDeletedAction(ideasId, entryId));
        return completable;
    }


}
