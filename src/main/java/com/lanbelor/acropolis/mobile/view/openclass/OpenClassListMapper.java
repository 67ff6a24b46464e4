/*
 * Unwraps a Retrofit response into the list result carried in its body, for use in an RxJava map
 * step; the shared INSTANCE is the only instance needed, since the mapper keeps no state.
 */
package com.lanbelor.acropolis.mobile.view.openclass;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.model.data.OpenClass;

import io.reactivex.functions.Function;
import kotlin.jvm.internal.Intrinsics;
import retrofit2.Response;

final class OpenClassListMapper<T, R> implements Function<Response<DefaultResponse<ListResult<OpenClass>>>, ListResult<OpenClass>> {
    public static final OpenClassListMapper INSTANCE = new OpenClassListMapper();

    OpenClassListMapper() {
    }

    @Override
    public final ListResult<OpenClass> apply(Response<DefaultResponse<ListResult<OpenClass>>> response) {
        Intrinsics.checkNotNullParameter(response, "it");
        DefaultResponse<ListResult<OpenClass>> body = response.body();
        // Retrofit gives a null body for a response without one, for example an unsuccessful HTTP
        // status, and this then yields null instead of calling getResult.
        return body != null ? body.getResult() : null;
    }
}
