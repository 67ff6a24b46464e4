/*
 * Runs as a side effect on each reply-creation response: it flags whether the returned comment
 * belongs to the logged-in user, then announces it on KnowledgeRepository's comment-added subject
 * so listeners can show it.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.Comment;
import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;

import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

import retrofit2.Response;

final class AddCommentConsumer<T> implements Consumer<Response<DefaultResponse<Comment>>> {
    public static final AddCommentConsumer INSTANCE = new AddCommentConsumer();

    @Override
    public final void accept(Response<DefaultResponse<Comment>> it) {
        Comment comment;
        DefaultResponse<Comment> body = it.body();
        // An empty body or a null result publishes nothing, and the response still flows on
        // unchanged.
        if (body != null && (comment = body.getResult()) != null) {
            // Self is true only when the two ids match; Intrinsics.areEqual also treats two nulls
            // as equal.
            comment.setSelf(Intrinsics.areEqual(comment.getUserId(), UserRepository.INSTANCE.getLoginUserId()));
            KnowledgeRepository.INSTANCE.getCommentAddedSubject().onNext(comment);
        }
    }
}
