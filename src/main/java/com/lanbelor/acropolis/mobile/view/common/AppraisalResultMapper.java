/*
 * Stateless RxJava Function that unwraps a Retrofit response into the ListResult of appraisals
 * held in its DefaultResponse body. One shared INSTANCE is created in the static block and reused
 * by every map call.
 */
package com.lanbelor.acropolis.mobile.view.common;

import com.lanbelor.acropolis.mobile.model.data.Appraisal;
import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.ListResult;

import io.reactivex.functions.Function;

import retrofit2.Response;

final class AppraisalResultMapper<T, R> implements Function<Response<DefaultResponse<ListResult<Appraisal>>>, ListResult<Appraisal>> {
    public static final AppraisalResultMapper INSTANCE;

    @Override
    public final ListResult<Appraisal> apply(Response<DefaultResponse<ListResult<Appraisal>>> it) {
        // Retrofit's body() is null when the response was not successful, so a failed response
        // takes the null branch below.
        DefaultResponse<ListResult<Appraisal>> response = it.body();
        ListResult<Appraisal> result;
        // A null from it.body() gives a null result rather than an empty ListResult.
        if (response != null) {
            result = response.getResult();
        } else {
            result = null;
        }

        return result;
    }

    static {
        AppraisalResultMapper instance = new AppraisalResultMapper();
        INSTANCE = instance;
    }
}
