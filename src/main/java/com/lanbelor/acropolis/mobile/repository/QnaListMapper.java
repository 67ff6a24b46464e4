/*
 * Unwraps a Q&A list response into its paged ListResult of Qna. It is the map step of
 * QnaRepository.getQnaList and is shared through a stateless INSTANCE.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.model.data.Qna;

import io.reactivex.functions.Function;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

import retrofit2.Response;

final class QnaListMapper<T, R> implements Function<Response<DefaultResponse<ListResult<Qna>>>, ListResult<Qna>> {

    @NotNull
    public static final QnaListMapper INSTANCE = new QnaListMapper();

    @NotNull
    @Override
    public final ListResult<Qna> apply(@NotNull Response<DefaultResponse<ListResult<Qna>>> response) {
        DefaultResponse<ListResult<Qna>> body = response.body();
        // Retrofit gives a null body for non-2xx replies, so checkNotNull throws and the map step
        // emits that as the stream's error.
        Intrinsics.checkNotNull(body);
        return body.getResult();
    }

}
