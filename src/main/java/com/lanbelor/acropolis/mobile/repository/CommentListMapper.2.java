/*
 * Unwraps a comment page response to its ListResult so getComments can hand the list to
 * CommentSelfMarker. The body is read without a null check, so a missing body ends the stream with
 * an exception.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.Comment;
import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.ListResult;

import io.reactivex.functions.Function;
import retrofit2.Response;

final class CommentListMapper implements Function<Response<DefaultResponse<ListResult<Comment>>>, ListResult<Comment>> {
    public static final CommentListMapper INSTANCE = new CommentListMapper();

    @Override
    public ListResult<Comment> apply(Response<DefaultResponse<ListResult<Comment>>> response) {
        return response.body().getResult();
    }
}
