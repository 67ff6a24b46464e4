/*
 * Extracts the single Qna record from a detail response and serves as the map step of
 * QnaRepository.getQnaDetail. It fails the stream both when the body is missing and when the
 * result holds no item.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.error.AppError;
import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.Qna;

import io.reactivex.functions.Function;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

import retrofit2.Response;

final class QnaDetailMapper<T, R> implements Function<Response<DefaultResponse<Qna.DetailResult>>, Qna> {

    @NotNull
    public static final QnaDetailMapper INSTANCE = new QnaDetailMapper();

    @NotNull
    @Override
    public final Qna apply(@NotNull Response<DefaultResponse<Qna.DetailResult>> response) throws AppError {
        DefaultResponse<Qna.DetailResult> body = response.body();
        Intrinsics.checkNotNull(body);
        Qna qna = body.getResult().getItem();
        // A body whose result has a null item is reported as an AppError with this code rather
        // than as a NullPointerException, so subscribers receive a typed error.
        if (qna == null) {
            throw new AppError("200023", "Qna detail is empty.");
        } else {
            return qna;
        }
    }

}
