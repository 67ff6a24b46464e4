/*
 * Retrofit service for Q&A posts: listing, detail and removal take a parameter map, while create
 * and edit send a Qna.Editable as the JSON body.
 */
package com.lanbelor.acropolis.mobile.api;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.model.data.Qna;

import kotlin.Unit;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

import java.util.Map;

interface QnaApi {
    @POST("/mb/v1/qna/removeQna")
    fun removeQna(@Body parameters: Map<String, Any>): io.reactivex.Observable<Response<DefaultResponse<Unit>>>

    @POST("/mb/v1/qna/getQnaDetail")
    fun getQnaDetail(@Body parameters: Map<String, Any>): io.reactivex.Observable<Response<DefaultResponse<Qna.DetailResult>>>

    @POST("/mb/v1/qna/getQnaList")
    fun getQnaList(@Body parameters: Map<String, Any>): io.reactivex.Observable<Response<DefaultResponse<ListResult<Qna>>>>

    /**
     * addQna and setQna take the same Qna.Editable and differ only in path. Neither returns a
     * payload, so success shows only in the status and DefaultResponse wrapper.
     */
    @POST("/mb/v1/qna/addQna")
    fun addQna(@Body parameters: Qna.Editable): io.reactivex.Observable<Response<DefaultResponse<Unit>>>

    @POST("/mb/v1/qna/setQna")
    fun setQna(@Body parameters: Qna.Editable): io.reactivex.Observable<Response<DefaultResponse<Unit>>>
}
