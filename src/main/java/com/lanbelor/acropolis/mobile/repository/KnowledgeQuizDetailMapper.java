/*
 * Unwraps the Retrofit response of the knowledge quiz detail call into its Quiz.Detail payload.
 * QuizRepository.getKnowledgeQuiz uses the shared, stateless INSTANCE as its map step.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.Quiz;

import io.reactivex.functions.Function;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

import retrofit2.Response;

final class KnowledgeQuizDetailMapper<T, R> implements Function<Response<DefaultResponse<Quiz.Detail>>, Quiz.Detail> {

    @NotNull
    public static final KnowledgeQuizDetailMapper INSTANCE = new KnowledgeQuizDetailMapper();

    @NotNull
    @Override
    public final Quiz.Detail apply(@NotNull Response<DefaultResponse<Quiz.Detail>> response) {
        DefaultResponse<Quiz.Detail> body = response.body();
        // Retrofit gives a null body for non-2xx replies, so checkNotNull throws and the map step
        // turns that into the stream's error.
        Intrinsics.checkNotNull(body);
        return body.getResult();
    }

}
