/*
 * Unwraps the Retrofit response of the knowledge quiz join call into its Quiz.JoinResult.
 * QuizRepository.fetchKnowledgeQuizJoin uses the shared, stateless INSTANCE as its map step.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.Quiz;

import io.reactivex.functions.Function;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

import retrofit2.Response;

final class KnowledgeQuizJoinMapper<T, R> implements Function<Response<DefaultResponse<Quiz.JoinResult>>, Quiz.JoinResult> {

    @NotNull
    public static final KnowledgeQuizJoinMapper INSTANCE = new KnowledgeQuizJoinMapper();

    @NotNull
    @Override
    public final Quiz.JoinResult apply(@NotNull Response<DefaultResponse<Quiz.JoinResult>> response) {
        DefaultResponse<Quiz.JoinResult> body = response.body();
        // A non-2xx reply has a null body, so checkNotNull throws and the map step reports that as
        // the stream's error.
        Intrinsics.checkNotNull(body);
        return body.getResult();
    }

}
