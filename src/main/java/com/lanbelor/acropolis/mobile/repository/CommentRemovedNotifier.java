/*
 * Publishes a removed comment's id whenever removeComment gets a response. The response carries
 * only Unit, so each call captures its own id in a new instance rather than sharing one.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;

import io.reactivex.functions.Consumer;
import kotlin.Unit;
import retrofit2.Response;

final class CommentRemovedNotifier implements Consumer<Response<DefaultResponse<Unit>>> {
    private final String commentId;

    CommentRemovedNotifier(String commentId) {
        this.commentId = commentId;
    }

    @Override
    public void accept(Response<DefaultResponse<Unit>> response) {
        OpenClassRepository.INSTANCE.getCommentRemovedSubject().onNext(commentId);
    }
}
