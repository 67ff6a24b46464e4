/*
 * Unwraps a Retrofit Response to the ListResult inside its DefaultResponse body. Retrofit's body()
 * is null for an unsuccessful HTTP response, so such a response, like a body whose getResult() is
 * null, yields null here instead of a list.
 */
package com.lanbelor.acropolis.mobile.company;

import com.lanbelor.acropolis.mobile.model.data.AcroContent;
import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.ListResult;

import io.reactivex.functions.Function;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

import retrofit2.Response;

final class ResultExtractor<T, R> implements Function<Response<DefaultResponse<ListResult<AcroContent>>>, ListResult<AcroContent>> {

    public static final ResultExtractor INSTANCE = new ResultExtractor();

    @Override
    public final ListResult<AcroContent> apply(@NotNull Response<DefaultResponse<ListResult<AcroContent>>> it) {
        ListResult<AcroContent> result;
        Intrinsics.checkNotNullParameter(it, "it");
        DefaultResponse<ListResult<AcroContent>> response = it.body();
        if(response != null) {
            result = response.getResult();
        } else {
            result = null;
        }

        return result;
    }
}
