/*
 * Sets the self flag on every reply of a list emitted by getReplies, in place, so subscribers
 * receive the same list already marked.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.Comment;
import com.lanbelor.acropolis.mobile.model.data.ListResult;

import io.reactivex.functions.Consumer;

import java.util.Objects;

final class ReplySelfMarker implements Consumer<ListResult<Comment>> {
    public static final ReplySelfMarker INSTANCE = new ReplySelfMarker();

    @Override
    public void accept(ListResult<Comment> list) {
        String loginUserId = UserRepository.INSTANCE.getLoginUserId();
        for (Comment comment : list.getItems()) {
            // Objects.equals also matches two nulls: with no login user id, replies that lack a
            // userId are marked as self.
            comment.setSelf(Objects.equals(comment.getUserId(), loginUserId));
        }
    }
}
