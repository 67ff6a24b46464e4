/*
 * Records that the user viewed a piece of content by sending its id to the member-history endpoint
 * of LiveService. Nothing is sent until the caller subscribes, and the caller gets the raw
 * Response back.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.api.LiveService;
import com.lanbelor.acropolis.mobile.api.ApiFactory;
import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;

import io.reactivex.Observable;

import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;

import retrofit2.Response;

import java.util.Map;

public final class ContentMarkRepository {
    /**
     * Built once when the class loads and shared by every call.
     */
    private static final LiveService service
        = ApiFactory.INSTANCE.createService(LiveService.class, false, false);

    public static final ContentMarkRepository INSTANCE = new ContentMarkRepository();
    private ContentMarkRepository() {}

    /**
     * 컨텐츠를 조회한 사용자 이력을 남긴다.
     */
    public final Observable<Response<DefaultResponse<Unit>>> markContent(String contentId) {
        // contentId is the only parameter sent.
        Map<String, Object> params = MapsKt.mapOf(TuplesKt.to("contentId", contentId));
        return service.setLiveMemberHistory(params);
    }
}
