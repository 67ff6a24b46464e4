/*
 * Unwraps a comment-list HTTP response to the ListResult held in its DefaultResponse body.
 * getComments applies it before CommentListSelfMarker, so the marker works on the bare list.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.Comment;
import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.ListResult;

import io.reactivex.functions.Function;

import retrofit2.Response;

final class CommentListMapper<T, R> implements Function<Response<DefaultResponse<ListResult<Comment>>>, ListResult<Comment>> {
    public static final CommentListMapper INSTANCE = new CommentListMapper();

    @Override
    public final ListResult<Comment> apply(Response<DefaultResponse<ListResult<Comment>>> it) {
        DefaultResponse<ListResult<Comment>> body = it.body();
        // Only the result moves downstream, and the HTTP status and envelope are dropped here.
        return body.getResult();
    }
}
