/*
 * Retrofit service for rankings of users, contents and companies. Unlike the other services here,
 * every method returns a Single, which emits the one response or an error and then ends.
 */
package com.lanbelor.acropolis.mobile.api;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.model.data.Ranking;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

import java.util.Map;

interface RankingApi {
    @POST("/mb/v1/ranking/getPopularContent")
    fun getPopularContent(@Body parameters: Map<String, Any>): io.reactivex.Single<Response<DefaultResponse<ListResult<Ranking.PopularContent>>>>

    /**
     * The honor list and getRankingUserList both return Ranking.User items from different paths.
     */
    @POST("/mb/v1/ranking/getRankingHonorUserList")
    fun getRankingHonorUserList(@Body parameters: Map<String, Any>): io.reactivex.Single<Response<DefaultResponse<ListResult<Ranking.User>>>>

    @POST("/mb/v1/ranking/getRankingContentsList")
    fun getRankingContentsList(@Body parameters: Map<String, Any>): io.reactivex.Single<Response<DefaultResponse<ListResult<Ranking.Content>>>>

    /**
     * Company rankings arrive as Ranking.CompanyListResult rather than as a ListResult of items.
     */
    @POST("/mb/v1/ranking/getRankingCompanyList")
    fun getRankingCompanyList(@Body parameters: Map<String, Any>): io.reactivex.Single<Response<DefaultResponse<Ranking.CompanyListResult>>>

    @POST("/mb/v1/ranking/getRankingUserList")
    fun getRankingUserList(@Body parameters: Map<String, Any>): io.reactivex.Single<Response<DefaultResponse<ListResult<Ranking.User>>>>
}
