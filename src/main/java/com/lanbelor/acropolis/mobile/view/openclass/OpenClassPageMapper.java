/*
 * Unwraps a Retrofit response into the list result carried in its body, for use in an RxJava map
 * step; it behaves exactly like OpenClassListMapper but is applied to the repository's page
 * request.
 */
package com.lanbelor.acropolis.mobile.view.openclass;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.model.data.OpenClass;

import io.reactivex.functions.Function;
import kotlin.jvm.internal.Intrinsics;
import retrofit2.Response;

final class OpenClassPageMapper<T, R> implements Function<Response<DefaultResponse<ListResult<OpenClass>>>, ListResult<OpenClass>> {
    public static final OpenClassPageMapper INSTANCE = new OpenClassPageMapper();

    OpenClassPageMapper() {
    }

    @Override
    public final ListResult<OpenClass> apply(Response<DefaultResponse<ListResult<OpenClass>>> response) {
        Intrinsics.checkNotNullParameter(response, "it");
        DefaultResponse<ListResult<OpenClass>> body = response.body();
        // A response whose body() is null, as Retrofit returns for unsuccessful statuses, yields
        // null instead of calling getResult.
        return body != null ? body.getResult() : null;
    }
}
