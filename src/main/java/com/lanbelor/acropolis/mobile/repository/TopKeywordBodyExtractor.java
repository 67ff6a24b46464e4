/*
 * Unwraps a top keyword HTTP response into its payload, ahead of TopKeywordsMapper.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.Search;

import io.reactivex.functions.Function;

import java.util.Objects;

import retrofit2.Response;

final class TopKeywordBodyExtractor implements Function<Response<DefaultResponse<Search.TopKeywordPayload>>, Search.TopKeywordPayload> {
    public static final TopKeywordBodyExtractor INSTANCE = new TopKeywordBodyExtractor();

    @Override
    public Search.TopKeywordPayload apply(Response<DefaultResponse<Search.TopKeywordPayload>> it) {
        // A null body, as Retrofit gives for non-success responses, throws NullPointerException
        // here and fails the Observable.
        return Objects.requireNonNull(it.body()).getResult();
    }
}
