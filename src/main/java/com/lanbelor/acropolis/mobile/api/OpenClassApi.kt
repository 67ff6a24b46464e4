/*
 * Retrofit service for open classes, their comments and resources, and the main list. Map and
 * OpenClassDetail bodies are sent as JSON by the service's Gson converter, which, when the service
 * comes from ApiFactory, leaves out OpenClassDetail's @LocalOnly fields. The @Multipart methods
 * take parts the caller has already built, with names and contents of the caller's choosing.
 */
package com.lanbelor.acropolis.mobile.api;

import com.lanbelor.acropolis.mobile.model.data.Comment;
import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.model.data.OpenClass;
import com.lanbelor.acropolis.mobile.model.data.OpenClassDetail;
import com.lanbelor.acropolis.mobile.model.data.OpenClassResource;

import kotlin.Unit;
import okhttp3.MultipartBody;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import java.util.List;
import java.util.Map;

interface OpenClassApi {
    @POST("/mb/v1/openclass/getOpenClassCommentList")
    fun getOpenClassCommentList(@Body parameters: Map<String, Any>): io.reactivex.Observable<Response<DefaultResponse<ListResult<Comment>>>>

    @POST("/mb/v1/openclass/addExternalResource")
    fun addExternalResource(@Body parameters: Map<String, Any>): io.reactivex.Observable<Response<DefaultResponse<OpenClassResource>>>

    /**
     * Comments are sent as multipart, so the caller builds every part. setOpenClassComment works
     * the same way and also returns the resulting Comment.
     */
    @Multipart
    @POST("/mb/v1/openclass/addOpenClassComment")
    fun addOpenClassComment(@Part parts: List<MultipartBody.Part>): io.reactivex.Observable<Response<DefaultResponse<Comment>>>

    @POST("/mb/v1/openclass/removeOpenClassComment")
    fun removeOpenClassComment(@Body parameters: Map<String, Any>): io.reactivex.Observable<Response<DefaultResponse<Unit>>>

    /**
     * The method name and the path differ: this posts to getOpenClassCommentPickList.
     */
    @POST("/mb/v1/openclass/getOpenClassCommentPickList")
    fun getOpenClassReplyList(@Body parameters: Map<String, Any>): io.reactivex.Observable<Response<DefaultResponse<ListResult<Comment>>>>

    @Multipart
    @POST("/mb/v1/openclass/setOpenClassComment")
    fun setOpenClassComment(@Part parts: List<MultipartBody.Part>): io.reactivex.Observable<Response<DefaultResponse<Comment>>>

    @POST("/mb/v1/openclass/removeOpenClass")
    fun removeOpenClass(@Body parameters: Map<String, Any>): io.reactivex.Observable<Response<DefaultResponse<Unit>>>

    /**
     * Sits under /main/ but returns OpenClass items, whose content lists are decoded by their type
     * field.
     */
    @POST("/mb/v1/main/getMainAllList")
    fun getMainAllList(@Body parameters: Map<String, Any>): io.reactivex.Observable<Response<DefaultResponse<ListResult<OpenClass>>>>

    /**
     * setOpenClass and setNewOpenClass send the same OpenClassDetail type to different paths, and
     * neither returns a payload.
     */
    @POST("/mb/v1/openclass/setOpenClass")
    fun setOpenClass(@Body parameters: OpenClassDetail): io.reactivex.Observable<Response<DefaultResponse<Unit>>>

    /**
     * Uploads a resource as multipart and returns the created OpenClassResource.
     * addExternalResource gets the same result type from a plain map body.
     */
    @Multipart
    @POST("/mb/v1/openclass/addResource")
    fun addResource(@Part parts: List<MultipartBody.Part>): io.reactivex.Observable<Response<DefaultResponse<OpenClassResource>>>

    @POST("/mb/v1/openclass/setNewOpenClass")
    fun setNewOpenClass(@Body parameters: OpenClassDetail): io.reactivex.Observable<Response<DefaultResponse<Unit>>>

    @POST("/mb/v1/openclass/getOpenClass")
    fun getOpenClass(@Body parameters: Map<String, Any>): io.reactivex.Observable<Response<DefaultResponse<OpenClassDetail>>>
}
