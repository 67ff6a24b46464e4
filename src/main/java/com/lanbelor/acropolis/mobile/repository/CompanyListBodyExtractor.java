/*
 * Unwraps a company ranking HTTP response into its result payload, as the first map step of the
 * company ranking chain.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.Ranking;

import io.reactivex.functions.Function;

import java.util.Objects;

import retrofit2.Response;

final class CompanyListBodyExtractor implements Function<Response<DefaultResponse<Ranking.CompanyListResult>>, Ranking.CompanyListResult> {
    public static final CompanyListBodyExtractor INSTANCE = new CompanyListBodyExtractor();

    @Override
    public Ranking.CompanyListResult apply(Response<DefaultResponse<Ranking.CompanyListResult>> it) {
        // Retrofit gives a null body for a non-success response, so requireNonNull throws and the
        // Single ends with that error.
        return Objects.requireNonNull(it.body()).getResult();
    }
}
