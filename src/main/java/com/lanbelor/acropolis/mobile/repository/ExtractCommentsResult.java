/*
 * Unwraps a paged comment list for getTalkComments, before MarkCommentContentType runs on it. The
 * response body must be non-null, or checkNotNull throws and the stream ends in error. Otherwise
 * the DefaultResponse result is returned as the ListResult.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.model.data.Talk;

import io.reactivex.functions.Function;
import kotlin.jvm.internal.Intrinsics;
import retrofit2.Response;

final class ExtractCommentsResult<T, R> implements Function<Response<DefaultResponse<ListResult<Talk.Comment>>>, ListResult<Talk.Comment>> {
    public static final ExtractCommentsResult instance = new ExtractCommentsResult();

    ExtractCommentsResult() {
    }

    @Override
    public final ListResult<Talk.Comment> apply(Response<DefaultResponse<ListResult<Talk.Comment>>> it) {
        Object body = it.body();
        Intrinsics.checkNotNull(body);
        return (ListResult) ((DefaultResponse) body).getResult();
    }
}
