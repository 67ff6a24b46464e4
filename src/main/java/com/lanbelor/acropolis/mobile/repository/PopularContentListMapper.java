/*
 * Reduces a popular content HTTP response to its bare item list, dropping the paging wrapper that
 * other ranking calls keep.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.model.data.Ranking;

import io.reactivex.functions.Function;

import java.util.List;
import java.util.Objects;

import retrofit2.Response;

final class PopularContentListMapper implements Function<Response<DefaultResponse<ListResult<Ranking.PopularContent>>>, List<Ranking.PopularContent>> {
    public static final PopularContentListMapper INSTANCE = new PopularContentListMapper();

    @Override
    public List<Ranking.PopularContent> apply(Response<DefaultResponse<ListResult<Ranking.PopularContent>>> it) {
        // A null body throws NullPointerException and fails the Single. The result and its items
        // are read without a check.
        return Objects.requireNonNull(it.body()).getResult().getItems();
    }
}
