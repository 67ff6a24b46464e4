/*
 * Serves Q&A data through a singleton in which reads go straight to the lazily created QnaApi and
 * are unwrapped by the mapper classes. saveQna and removeQna push an event on a shared
 * list-changed subject once their request completes, and saveQna also emits the record id on an
 * item-changed subject. watchQnaListChanged and watchQnaItem expose those subjects so that
 * subscribers hear about writes. The service and both subjects are static lazy values, created on
 * first access and shared by every caller.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.model.data.Qna;
import com.lanbelor.acropolis.mobile.api.QnaApi;

import io.reactivex.subjects.PublishSubject;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Predicate;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

import java.util.Map;

public final class QnaRepository {

    @NotNull
    private static final Lazy service$delegate = LazyKt.lazy(QnaServiceFactory.INSTANCE);

    @NotNull
    private static final Lazy qnaListChanged$delegate = LazyKt.lazy(QnaListChangedSubjectFactory.INSTANCE);

    @NotNull
    private static final Lazy qnaItemChanged$delegate = LazyKt.lazy(QnaItemChangedSubjectFactory.INSTANCE);

    @NotNull
    public static final QnaRepository INSTANCE = new QnaRepository();

    private QnaRepository() {
    }

    //<editor-fold desc="Private">

    private final QnaApi getService() {
        return (QnaApi) service$delegate.getValue();
    }

    private final PublishSubject<Unit> getQnaListChanged() {
        return (PublishSubject<Unit>) qnaListChanged$delegate.getValue();
    }

    private final PublishSubject<String> getQnaItemChanged() {
        return (PublishSubject<String>) qnaItemChanged$delegate.getValue();
    }

    //</editor-fold>

    @NotNull
    public final Observable<ListResult<Qna>> getQnaList(@NotNull String query, int page) {
        // Example: query "tax" with page 2 sends searchType=all, searchVal=tax, pageNo=2 and
        // pageInqCnt=15. The page size is fixed at 15 and the search type is always "all".
        Map<String, Object> params = MapsKt.mapOf(
                TuplesKt.to("searchType", "all"),
                TuplesKt.to("searchVal", query),
                TuplesKt.to("pageNo", page),
                TuplesKt.to("pageInqCnt", 15)
        );

        return getService().getQnaList(params).map(QnaListMapper.INSTANCE);
    }

    @NotNull
    public final Observable<Qna> getQnaDetail(@NotNull String qnaId) {
        Map<String, Object> params = MapsKt.mapOf(
                TuplesKt.to("seq", qnaId)
        );
        return getService().getQnaDetail(params).map(QnaDetailMapper.INSTANCE);
    }

    @NotNull
    public final Completable saveQna(@NotNull final Qna.Editable record) {
        Observable<?> request;
        // isNewer decides between the create call and the update call, and both receive the whole
        // record.
        if (record.isNewer()) {
            request = getService().addQna(record);
        } else {
            request = getService().setQna(record);
        }

        // ignoreElements drops the server reply, so the Completable only reports success or
        // failure. The events below fire only after the request completes without error, never on
        // failure.
        return request.ignoreElements().doOnComplete(new Action() {
            @Override
            public final void run() {
                getQnaListChanged().onNext(Unit.INSTANCE);
                // When getQnaId returns null, only the list event is sent and no item watcher is
                // notified.
                String recordId = record.getQnaId();
                if (recordId != null) {
                    getQnaItemChanged().onNext(recordId);
                }
            }
        });
    }

    @NotNull
    public final Completable removeQna(@NotNull String qnaId) {
        Map<String, Object> params = MapsKt.mapOf(
                TuplesKt.to("seq", qnaId)
        );

        // Removal only signals the list subject, so watchers of the removed item get no event.
        return getService().removeQna(params).ignoreElements().doOnComplete(new Action() {
            @Override
            public final void run() {
                getQnaListChanged().onNext(Unit.INSTANCE);
            }
        });
    }

    @NotNull
    public final Observable<Unit> watchQnaListChanged() {
        // Exposed as an Observable, so callers can subscribe but cannot emit.
        return getQnaListChanged();
    }

    @NotNull
    public final Observable<String> watchQnaItem(@NotNull final String qnaId) {
        // Each call adds its own filter over the shared subject, so an emitted id reaches every
        // watcher of that id. areEqual compares the two ids with equals.
        return getQnaItemChanged().filter(new Predicate<String>() {
            @Override
            public boolean test(@NotNull String it) {
                return Intrinsics.areEqual(it, qnaId);
            }
        });
    }

}
