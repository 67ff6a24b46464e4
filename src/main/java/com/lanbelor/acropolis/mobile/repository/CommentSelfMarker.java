/*
 * Sets the self flag on every comment of a page emitted by getComments, in place, so subscribers
 * receive the same list already marked.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.Comment;
import com.lanbelor.acropolis.mobile.model.data.ListResult;

import io.reactivex.functions.Consumer;

import java.util.Objects;

final class CommentSelfMarker implements Consumer<ListResult<Comment>> {
    public static final CommentSelfMarker INSTANCE = new CommentSelfMarker();

    @Override
    public void accept(ListResult<Comment> list) {
        String loginUserId = UserRepository.INSTANCE.getLoginUserId();
        for (Comment comment : list.getItems()) {
            // Objects.equals also matches two nulls: with no login user id, comments that lack a
            // userId are marked as self.
            comment.setSelf(Objects.equals(comment.getUserId(), loginUserId));
        }
    }
}
