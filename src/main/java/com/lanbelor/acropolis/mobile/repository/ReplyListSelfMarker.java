/*
 * Flags each reply in a loaded list as the logged-in user's own or not. It changes the Comment
 * objects in place, so the list reaching subscribers already carries the flag.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.Comment;
import com.lanbelor.acropolis.mobile.model.data.ListResult;

import io.reactivex.functions.Consumer;

import kotlin.jvm.internal.Intrinsics;

final class ReplyListSelfMarker<T> implements Consumer<ListResult<Comment>> {
    public static final ReplyListSelfMarker INSTANCE = new ReplyListSelfMarker();

    @Override
    public final void accept(ListResult<Comment> it) {
        // 자신의 댓글을 marking한다.
        String accountId = UserRepository.INSTANCE.getLoginUserId();
        // A reply counts as own when both ids are null, since areEqual treats two nulls as equal.
        for (Comment comment : it.getItems()) {
            comment.setSelf(Intrinsics.areEqual(comment.getUserId(), accountId));
        }
    }
}
