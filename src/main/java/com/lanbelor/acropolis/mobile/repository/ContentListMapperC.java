/*
 * Returns the ListResult of AcroContent stored as the result of a Retrofit response's
 * DefaultResponse body; the single INSTANCE keeps no state between calls.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.AcroContent;
import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.ListResult;

import io.reactivex.functions.Function;
import kotlin.jvm.internal.Intrinsics;
import retrofit2.Response;

final class ContentListMapperC<T,R> implements Function<Response<DefaultResponse<ListResult<AcroContent>>>, ListResult<AcroContent>> {

    public static final ContentListMapperC INSTANCE = new ContentListMapperC();

    ContentListMapperC() {
    }

    @Override
    public final ListResult<AcroContent> apply(Response<DefaultResponse<ListResult<AcroContent>>> it) {
        Object body = it.body();
        // Retrofit returns a null body for unsuccessful responses, and checkNotNull then throws
        // NullPointerException, so the stream fails instead of emitting null.
        Intrinsics.checkNotNull(body);
        return (ListResult) ((DefaultResponse) body).getResult();
    }
}
