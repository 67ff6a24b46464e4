/*
 * Unwraps a single entry for getEntry from the participation-detail response, reaching through the
 * body's result to its info field.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.Ideas;

import java.util.Objects;

import io.reactivex.functions.Function;
import retrofit2.Response;

final class EntryInfoMapper implements Function<Response<DefaultResponse<Ideas.EntryDetail>>, Ideas.Entry> {
    public static final EntryInfoMapper INSTANCE = new EntryInfoMapper();

    @Override
    public final Ideas.Entry apply(Response<DefaultResponse<Ideas.EntryDetail>> it) {
        DefaultResponse<Ideas.EntryDetail> body = it.body();
        // Retrofit leaves body() null for an unsuccessful response, and this check turns that into
        // an error on the stream.
        Objects.requireNonNull(body);
        return body.getResult().getInfo();
    }
}
