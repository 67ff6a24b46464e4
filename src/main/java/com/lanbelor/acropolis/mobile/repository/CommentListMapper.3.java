/*
 * Extracts the ListResult of Comment from the DefaultResponse body of a Retrofit response; the
 * shared INSTANCE holds no state.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.Comment;
import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.ListResult;

import io.reactivex.functions.Function;
import kotlin.jvm.internal.Intrinsics;
import retrofit2.Response;

final class CommentListMapper<T,R> implements Function<Response<DefaultResponse<ListResult<Comment>>>, ListResult<Comment>> {

    public static final CommentListMapper INSTANCE = new CommentListMapper();

    CommentListMapper() {
    }

    @Override
    public final ListResult<Comment> apply(Response<DefaultResponse<ListResult<Comment>>> it) {
        Object body = it.body();
        // A null body, which Retrofit returns for unsuccessful responses, makes checkNotNull throw
        // NullPointerException and ends the mapping with an error.
        Intrinsics.checkNotNull(body);

        return (ListResult) ((DefaultResponse) body).getResult();
    }
}
