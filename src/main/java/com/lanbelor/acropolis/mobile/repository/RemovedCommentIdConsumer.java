/*
 * Publishes a fixed comment id on the removed-comment subject each time a delete response arrives,
 * without reading the response.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;

import io.reactivex.functions.Consumer;

import kotlin.Unit;

import retrofit2.Response;

final class RemovedCommentIdConsumer<T> implements Consumer<Response<DefaultResponse<Unit>>> {
    /**
     * Set once per removeComment call, so each instance serves only that one id.
     */
    final String commentId;

    RemovedCommentIdConsumer(String commentId) {
        this.commentId = commentId;
    }

    @Override
    public final void accept(Response<DefaultResponse<Unit>> it) {
        KnowledgeRepository.INSTANCE.getRemovedCommentIdSubject().onNext(commentId);
    }
}
