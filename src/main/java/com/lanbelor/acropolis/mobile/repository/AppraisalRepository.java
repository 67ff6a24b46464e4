/*
 * Sends appraisal add, remove and list requests through one service built at class load, packing
 * each request's arguments into a key-value map. Add and remove attach a callback that pushes the
 * content id onto a shared PublishSubject once a response arrives, then drop the response so
 * callers see only completion or error. Listing returns the raw response stream and publishes
 * nothing.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.AcroContent;
import com.lanbelor.acropolis.mobile.model.data.Appraisal;
import com.lanbelor.acropolis.mobile.model.data.ContentType;
import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.api.ApiFactory;
import com.lanbelor.acropolis.mobile.api.AppraisalService;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import java.util.Map;

import retrofit2.Response;

/**
 * Repository layer of Appraisal.
 */
public final class AppraisalRepository {

    public static final AppraisalRepository instance = new AppraisalRepository();

    private static final AppraisalService service = ApiFactory.INSTANCE.createService(AppraisalService.class, false, false);

    /**
     * Shared app-wide through getUpdates; it emits content ids, and because the subject itself is
     * exposed, callers can also push values into it.
     */
    private static final PublishSubject<String> updates = PublishSubject.create();

    private AppraisalRepository() {}

    public final PublishSubject<String> getUpdates() {
        return updates;
    }

    public final Completable addAppraisal(AcroContent.ClassType classType, ContentType contentType, String contentId, String targetUserId) {
        Map param = (Map) MapsKt.mapOf(TuplesKt.to("classType", classType), TuplesKt.to("contentType", contentType),
                TuplesKt.to("brdId", contentId), TuplesKt.to("targetUserid", targetUserId));
        // The callback runs once per emitted response, before ignoreElements discards it; nothing
        // is sent until the returned Completable is subscribed.
        Completable cp = service.addAppraisal(param).doOnNext(new AddAppraisalCallback<>(contentType, contentId))
                .ignoreElements();
        return cp;
    }

    public final Completable removeAppraisal(AcroContent.ClassType classType, ContentType contentType, String contentId) {
        // Same keys as addAppraisal, minus targetUserid.
        Map param = (Map) MapsKt.mapOf(TuplesKt.to("classType", classType), TuplesKt.to("contentType", contentType),
                TuplesKt.to("brdId", contentId));
        Completable cp = service.removeAppraisal(param).doOnNext(new RemoveAppraisalCallback<>(contentType, contentId))
                .ignoreElements();
        return cp;
    }

    public final Observable<Response<DefaultResponse<ListResult<Appraisal>>>> getAppraisals(AcroContent.ClassType classType, ContentType contentType, final String contentId, int pageNo) {
        // pageNo is boxed into the map as given; no range check is made here.
        Map param = (Map) MapsKt.mapOf(TuplesKt.to("classType", classType), TuplesKt.to("contentType", contentType),
                TuplesKt.to("brdId", contentId), TuplesKt.to("pageNo", Integer.valueOf(pageNo)));
        return service.getAppraisalList(param);
    }
}
