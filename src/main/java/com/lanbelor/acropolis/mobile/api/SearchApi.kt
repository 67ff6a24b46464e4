/*
 * Retrofit service for the main search and the top keywords.
 */
package com.lanbelor.acropolis.mobile.api;

import com.lanbelor.acropolis.mobile.model.data.AcroContent;
import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.model.data.Search;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

import java.util.Map;

interface SearchApi {
    /**
     * Results are mixed AcroContent items, and the Gson converter chooses OpenClass, Knowledge or
     * Talk for each one from its classType, for example "K" gives Knowledge.
     */
    @POST("/mb/v1/main/search")
    fun search(@Body parameters: Map<String, Any>): io.reactivex.Observable<Response<DefaultResponse<ListResult<AcroContent>>>>

    @POST("/mb/v1/main/topKeyword")
    fun getTopKeyword(@Body parameters: Map<String, Any>): io.reactivex.Observable<Response<DefaultResponse<Search.TopKeywordPayload>>>
}
