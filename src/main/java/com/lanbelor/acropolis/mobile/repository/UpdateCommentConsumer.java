/*
 * Side effect on each comment-update response that republishes the returned comment on the
 * comment-updated subject. Unlike the add path, it does not set the self flag.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.Comment;
import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;

import io.reactivex.functions.Consumer;

import retrofit2.Response;

final class UpdateCommentConsumer<T> implements Consumer<Response<DefaultResponse<Comment>>> {
    public static final UpdateCommentConsumer INSTANCE = new UpdateCommentConsumer();

    @Override
    public final void accept(Response<DefaultResponse<Comment>> it) {
        Comment comment;
        DefaultResponse<Comment> body = it.body();
        // An empty body or a null result emits nothing, and the response still flows on to the
        // caller of updateComment.
        if (body != null && (comment = body.getResult()) != null) {
            KnowledgeRepository.INSTANCE.getCommentUpdatedSubject().onNext(comment);
        }
    }
}
