/*
 * Unwraps a search HTTP response into its list of AcroContent, as the first map step of a content
 * search.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.AcroContent;
import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.ListResult;

import io.reactivex.functions.Function;

import java.util.Objects;

import retrofit2.Response;

final class SearchContentBodyExtractor implements Function<Response<DefaultResponse<ListResult<AcroContent>>>, ListResult<AcroContent>> {
    public static final SearchContentBodyExtractor INSTANCE = new SearchContentBodyExtractor();

    @Override
    public ListResult<AcroContent> apply(Response<DefaultResponse<ListResult<AcroContent>>> it) {
        // A null body, as Retrofit gives for non-success responses, throws NullPointerException
        // here and fails the Observable.
        return Objects.requireNonNull(it.body()).getResult();
    }
}
