/*
 * Declares the Retrofit endpoints for the notice list, the notice popup check and a single
 * notice's detail, each posting a map body and emitting the HTTP Response around a
 * DefaultResponse.
 */
package com.lanbelor.acropolis.mobile.api;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.model.data.Notice;

import io.reactivex.Observable;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

import java.util.Map;

public interface NoticeService {

    @POST("/mb/v1/notice/getNoticeList")
    Observable<Response<DefaultResponse<ListResult<Notice>>>> getNoticeList(@Body Map<String, Object> parameters);

    /**
     * The answer decodes as Notice.Popup rather than a list, so each call yields at most one popup
     * result.
     */
    @POST("/mb/v1/notice/noticePopupCheck")
    Observable<Response<DefaultResponse<Notice.Popup>>> checkNoticePopup(@Body Map<String, Object> parameters);

    @POST("/mb/v1/notice/getNoticeDetail")
    Observable<Response<DefaultResponse<Notice.DetailResult>>> getNoticeDetail(@Body Map<String, Object> parameters);
}
