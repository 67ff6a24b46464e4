/*
 * Unwraps a user ranking HTTP response into its list result, in the same way as
 * UserListBodyExtractor, and feeds UserListToResult.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.model.data.Ranking;

import io.reactivex.functions.Function;

import java.util.Objects;

import retrofit2.Response;

final class UserResultBodyExtractor implements Function<Response<DefaultResponse<ListResult<Ranking.User>>>, ListResult<Ranking.User>> {
    public static final UserResultBodyExtractor INSTANCE = new UserResultBodyExtractor();

    @Override
    public ListResult<Ranking.User> apply(Response<DefaultResponse<ListResult<Ranking.User>>> it) {
        // A null body, as Retrofit gives for non-success responses, throws NullPointerException
        // here and fails the Single.
        return Objects.requireNonNull(it.body()).getResult();
    }
}
