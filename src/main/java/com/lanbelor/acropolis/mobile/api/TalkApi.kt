/*
 * Retrofit service for talks and their comments. Creating and editing talks or comments sends
 * multipart parts the caller builds, while reads, lock changes and removal send a parameter map.
 * The comment list and comment creation use /mb/v2/ paths, and the rest use /mb/v1/.
 */
package com.lanbelor.acropolis.mobile.api;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.model.data.Talk;
import com.lanbelor.acropolis.mobile.model.data.TalkDetail;

import kotlin.Unit;
import okhttp3.MultipartBody;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

import java.util.List;
import java.util.Map;

interface TalkApi {
    @Multipart
    @POST("/mb/v1/talk/setTalk")
    fun setTalk(@Part parts: List<MultipartBody.Part>): io.reactivex.Observable<Response<DefaultResponse<Unit>>>

    @Multipart
    @POST("/mb/v1/talk/addTalk")
    fun addTalk(@Part parts: List<MultipartBody.Part>): io.reactivex.Observable<Response<DefaultResponse<Unit>>>

    /**
     * Folder list items decode as Talk.Comment, the same type the comment lists use.
     */
    @POST("/mb/v1/talk/getTalkFolderList")
    fun getTalkFolderList(@Body parameters: Map<String, Any>): io.reactivex.Observable<Response<DefaultResponse<ListResult<Talk.Comment>>>>

    @POST("/mb/v1/talk/getRankTalkCommentList")
    fun getRankTalkCommentList(@Body parameters: Map<String, Any>): io.reactivex.Observable<Response<DefaultResponse<ListResult<Talk.Comment>>>>

    @POST("/mb/v1/talk/modifyTalkLock")
    fun modifyTalkLock(@Body parameters: Map<String, Any>): io.reactivex.Observable<Response<DefaultResponse<Unit>>>

    @POST("/mb/v1/talk/removeTalkComment")
    fun removeTalkComment(@Body parameters: Map<String, Any>): io.reactivex.Observable<Response<DefaultResponse<Unit>>>

    /**
     * Uses a v2 path, while the ranked comment list and the folder list stay on v1 and return the
     * same item type.
     */
    @POST("/mb/v2/talk/getTalkCommentList")
    fun getTalkCommentList(@Body parameters: Map<String, Any>): io.reactivex.Observable<Response<DefaultResponse<ListResult<Talk.Comment>>>>

    @POST("/mb/v1/talk/getTalkDetail")
    fun getTalkDetail(@Body parameters: Map<String, Any>): io.reactivex.Observable<Response<DefaultResponse<TalkDetail>>>

    @Multipart
    @POST("/mb/v1/talk/setTalkComment")
    fun setTalkComment(@Part parts: List<MultipartBody.Part>): io.reactivex.Observable<Response<DefaultResponse<Unit>>>

    /**
     * New comments go through the v2 path and edits through setTalkComment on v1, and neither
     * returns a payload.
     */
    @Multipart
    @POST("/mb/v2/talk/addTalkComment")
    fun addTalkComment(@Part parts: List<MultipartBody.Part>): io.reactivex.Observable<Response<DefaultResponse<Unit>>>
}
