/*
 * Unwraps the Retrofit response to a live quiz answer submission into the graded Quiz.Result. It
 * is the stateless map step of QuizRepository.submitLiveQuizAnswers.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.Quiz;

import io.reactivex.functions.Function;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

import retrofit2.Response;

final class LiveQuizResultMapper<T, R> implements Function<Response<DefaultResponse<Quiz.Result>>, Quiz.Result> {

    @NotNull
    public static final LiveQuizResultMapper INSTANCE = new LiveQuizResultMapper();

    @NotNull
    @Override
    public final Quiz.Result apply(@NotNull Response<DefaultResponse<Quiz.Result>> response) {
        DefaultResponse<Quiz.Result> body = response.body();
        // With a non-2xx reply the body is null, so checkNotNull throws and map delivers that as
        // the error.
        Intrinsics.checkNotNull(body);
        return body.getResult();
    }

}
