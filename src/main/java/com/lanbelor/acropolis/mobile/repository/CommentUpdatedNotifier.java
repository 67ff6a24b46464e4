/*
 * Republishes the edited comment returned by OpenClassRepository.updateComment on the
 * comment-updated subject. It runs in doOnNext, so the response still continues to the caller
 * afterwards.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.Comment;
import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;

import io.reactivex.functions.Consumer;
import retrofit2.Response;

final class CommentUpdatedNotifier implements Consumer<Response<DefaultResponse<Comment>>> {
    public static final CommentUpdatedNotifier INSTANCE = new CommentUpdatedNotifier();

    @Override
    public void accept(Response<DefaultResponse<Comment>> retrofitResponse) {
        DefaultResponse<Comment> body = retrofitResponse.body();
        // A missing body or result is skipped without error: nothing is published and the response
        // passes through unchanged.
        if (body != null) {
            Comment comment = body.getResult();
            if (comment != null) {
                OpenClassRepository.INSTANCE.getCommentUpdatedSubject().onNext(comment);
            }
        }
    }
}
