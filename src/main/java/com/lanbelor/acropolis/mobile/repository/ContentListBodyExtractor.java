/*
 * Unwraps a content ranking HTTP response into its list result, ahead of the mapping to a
 * ContentResult.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.model.data.Ranking;

import io.reactivex.functions.Function;

import java.util.Objects;

import retrofit2.Response;

final class ContentListBodyExtractor implements Function<Response<DefaultResponse<ListResult<Ranking.Content>>>, ListResult<Ranking.Content>> {
    public static final ContentListBodyExtractor INSTANCE = new ContentListBodyExtractor();

    @Override
    public ListResult<Ranking.Content> apply(Response<DefaultResponse<ListResult<Ranking.Content>>> it) {
        // A null body, as Retrofit gives for non-success responses, throws NullPointerException
        // here and fails the Single.
        return Objects.requireNonNull(it.body()).getResult();
    }
}
