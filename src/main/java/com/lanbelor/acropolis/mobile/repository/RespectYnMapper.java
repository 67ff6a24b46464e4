/*
 * Reduces a Retrofit response to the Boolean isRespected of the RespectUser.RespectYn result in
 * its DefaultResponse body.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.RespectUser;

import io.reactivex.functions.Function;
import kotlin.jvm.internal.Intrinsics;
import retrofit2.Response;

final class RespectYnMapper<T,R> implements Function<Response<DefaultResponse<RespectUser.RespectYn>>, Boolean> {

    public static final RespectYnMapper INSTANCE = new RespectYnMapper();

    RespectYnMapper() {
    }

    @Override
    public final Boolean apply(Response<DefaultResponse<RespectUser.RespectYn>> it) {
        Object body = it.body();
        // Retrofit returns a null body for unsuccessful responses, and checkNotNull turns that
        // into a NullPointerException that fails the stream.
        Intrinsics.checkNotNull(body);

        return ((RespectUser.RespectYn) ((DefaultResponse) body).getResult()).isRespected();
    }
}
