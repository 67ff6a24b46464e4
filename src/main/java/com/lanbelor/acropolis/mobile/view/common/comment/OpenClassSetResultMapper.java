package com.lanbelor.acropolis.mobile.view.common.comment;

import com.lanbelor.acropolis.mobile.model.data.Comment;
import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;

import io.reactivex.functions.Function;

import retrofit2.Response;

// Takes the comment out of the response body; null when there is no body
final class OpenClassSetResultMapper<T, R> implements Function<Response<DefaultResponse<Comment>>, Comment> {
    public static final OpenClassSetResultMapper INSTANCE = new OpenClassSetResultMapper<>();

    @Override
    public final Comment apply(Response<DefaultResponse<Comment>> it) {
        // Retrofit leaves body() null for unsuccessful HTTP responses, so those also map to null
        // here.
        DefaultResponse<Comment> response = it.body();
        return response != null ? response.getResult() : null;
    }
}
