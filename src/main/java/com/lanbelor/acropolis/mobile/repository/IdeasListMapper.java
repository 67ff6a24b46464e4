/*
 * Unwraps one page of ideas for getIdeasList from the list response by returning the body's
 * result.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.Ideas;
import com.lanbelor.acropolis.mobile.model.data.ListResult;

import java.util.Objects;

import io.reactivex.functions.Function;
import retrofit2.Response;

final class IdeasListMapper implements Function<Response<DefaultResponse<ListResult<Ideas>>>, ListResult<Ideas>> {
    public static final IdeasListMapper INSTANCE = new IdeasListMapper();

    @Override
    public final ListResult<Ideas> apply(Response<DefaultResponse<ListResult<Ideas>>> it) {
        DefaultResponse<ListResult<Ideas>> body = it.body();
        // A null body, which Retrofit returns for unsuccessful responses, throws here and becomes
        // the stream's error.
        Objects.requireNonNull(body);
        return body.getResult();
    }
}
