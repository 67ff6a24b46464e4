/*
 * Unwraps the folded comment page returned for getFoldedTalkComments. The response body must be
 * non-null, or checkNotNull throws and the stream fails. Otherwise the DefaultResponse result is
 * returned unchanged as the ListResult of comments.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.model.data.Talk;

import io.reactivex.functions.Function;
import kotlin.jvm.internal.Intrinsics;
import retrofit2.Response;

final class ExtractFoldedComments<T, R> implements Function<Response<DefaultResponse<ListResult<Talk.Comment>>>, ListResult<Talk.Comment>> {
    public static final ExtractFoldedComments instance = new ExtractFoldedComments();

    ExtractFoldedComments() {
    }

    @Override
    public final ListResult<Talk.Comment> apply(Response<DefaultResponse<ListResult<Talk.Comment>>> it) {
        Object body = it.body();
        Intrinsics.checkNotNull(body);
        return (ListResult) ((DefaultResponse) body).getResult();
    }
}
