/*
 * Declares the Retrofit endpoints for the black list, its detail, and the participation entries
 * posted under it. Adding and setting an entry send a multipart body built from a list of
 * MultipartBody.Part values. Listing, detail lookup and removal post a plain map. Every call emits
 * the full HTTP Response around a DefaultResponse.
 */
package com.lanbelor.acropolis.mobile.api;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.Ideas;
import com.lanbelor.acropolis.mobile.model.data.ListResult;

import io.reactivex.Observable;
import kotlin.Unit;
import okhttp3.MultipartBody;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import java.util.List;
import java.util.Map;

public interface BlackService {

    @POST("/mb/v1/black/removeBlackParticipation")
    Observable<Response<DefaultResponse<Unit>>> removeBlackParticipation(@Body Map<String, Object> parameters);

    @POST("/mb/v1/black/getBlackParticipationDetail")
    Observable<Response<DefaultResponse<Ideas.EntryDetail>>> getBlackParticipationDetail(@Body Map<String, Object> parameters);

    @POST("/mb/v1/black/blackDetail")
    Observable<Response<DefaultResponse<Ideas.Detail>>> getBlackDetail(@Body Map<String, Object> parameters);

    /**
     * Each Part in the list becomes one section of the multipart body, and the caller must give
     * each part its own name because the annotation carries none.
     */
    @Multipart
    @POST("/mb/v1/black/setBlackParticipation")
    Observable<Response<DefaultResponse<Unit>>> setBlackParticipation(@Part List<MultipartBody.Part> partList);

    @POST("/mb/v1/black/getBlackParticipationList")
    Observable<Response<DefaultResponse<ListResult<Ideas.Entry>>>> getBlackParticipationList(@Body Map<String, Object> parameters);

    @Multipart
    @POST("/mb/v1/black/addBlackParticipation")
    Observable<Response<DefaultResponse<Unit>>> addBlackParticipation(@Part List<MultipartBody.Part> partList);

    /**
     * Posts to the bare black path rather than a named action, and each list element decodes as
     * Ideas.
     */
    @POST("/mb/v1/black")
    Observable<Response<DefaultResponse<ListResult<Ideas>>>> getBlackList(@Body Map<String, Object> parameters);
}
