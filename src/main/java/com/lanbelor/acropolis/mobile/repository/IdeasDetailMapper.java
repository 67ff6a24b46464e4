/*
 * Unwraps the ideas detail for getIdeasDetail from its response by returning the body's result.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.Ideas;

import java.util.Objects;

import io.reactivex.functions.Function;
import retrofit2.Response;

final class IdeasDetailMapper implements Function<Response<DefaultResponse<Ideas.Detail>>, Ideas.Detail> {
    public static final IdeasDetailMapper INSTANCE = new IdeasDetailMapper();

    @Override
    public final Ideas.Detail apply(Response<DefaultResponse<Ideas.Detail>> it) {
        DefaultResponse<Ideas.Detail> body = it.body();
        // Throws when the body is absent, so an unsuccessful response ends the stream with an
        // error.
        Objects.requireNonNull(body);
        return body.getResult();
    }
}
