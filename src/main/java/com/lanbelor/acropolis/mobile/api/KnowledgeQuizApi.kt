/*
 * Retrofit service for knowledge quizzes and live quizzes: each method POSTs a parameter map as a
 * JSON body and wraps the DefaultResponse payload in Retrofit's Response, so callers also get the
 * HTTP status.
 */
package com.lanbelor.acropolis.mobile.api;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.Quiz;

import kotlin.Unit;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

import java.util.Map;

interface KnowledgeQuizApi {
    @POST("/mb/v1/knowledge/getKnowledgeQuiz")
    fun getKnowledgeQuiz(@Body parameters: Map<String, Any>): io.reactivex.Observable<Response<DefaultResponse<Quiz.Detail>>>

    @POST("/mb/v1/knowledge/addKnowledgeQuiz")
    fun addKnowledgeQuiz(@Body parameters: Map<String, Any>): io.reactivex.Observable<Response<DefaultResponse<Unit>>>

    /**
     * Posts to the live-quiz path /quiz/addQuizMember rather than a /knowledge path and returns a
     * Quiz.Result.
     */
    @POST("/mb/v1/quiz/addQuizMember")
    fun addLiveQuiz(@Body parameters: Map<String, Any>): io.reactivex.Observable<Response<DefaultResponse<Quiz.Result>>>

    @POST("/mb/v1/knowledge/getKnowledgeQuizResult")
    fun getKnowledgeQuizResult(@Body parameters: Map<String, Any>): io.reactivex.Observable<Response<DefaultResponse<Quiz.JoinResult>>>

    @POST("/mb/v1/quiz/getQuiz")
    fun getQuiz(@Body parameters: Map<String, Any>): io.reactivex.Observable<Response<DefaultResponse<Quiz.Detail>>>
}
