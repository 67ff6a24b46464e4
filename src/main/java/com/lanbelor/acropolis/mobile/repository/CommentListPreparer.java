/*
 * Prepares a page of comments in place for display. Each comment takes its image path and size
 * from its first resource. Each also gets a self flag saying whether its user id equals the
 * logged-in user id from UserRepository.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.Comment;
import com.lanbelor.acropolis.mobile.model.data.ListResult;

import java.util.Iterator;
import java.util.List;

import io.reactivex.functions.Consumer;
import kotlin.jvm.internal.Intrinsics;

final class CommentListPreparer<T> implements Consumer<ListResult<Comment>> {

    public static final CommentListPreparer INSTANCE = new CommentListPreparer();

    CommentListPreparer() {
    }

    @Override
    public final void accept(ListResult<Comment> result) {
        // Read once, so every comment in this page is compared against the same login user id.
        String loginUserId = UserRepository.INSTANCE.getLoginUserId();
        Iterator<Comment> iterator = result.getItems().iterator();

        while(iterator.hasNext()) {
            Comment comment = iterator.next();
            List<Comment.Resource> resources = comment.getResource();
            if (resources != null) {
                // the first attached resource supplies the comment image
                Comment.Resource firstResource = kotlin.collections.CollectionsKt.firstOrNull(resources);
                // A null list and an empty list both leave the image fields unchanged.
                if (firstResource != null) {
                    comment.setImagePath(firstResource.getFilePath());
                    Integer imgWidth = firstResource.getImgWidth();
                    // Missing dimensions become 0: a resource with width null and height 480 gives
                    // imageWidth 0 and imageHeight 480.
                    comment.setImageWidth(imgWidth != null ? imgWidth : 0);
                    Integer imgHeight = firstResource.getImgHeight();
                    comment.setImageHeight(imgHeight != null ? imgHeight : 0);
                }
            }

            // areEqual is null-safe, so a comment with a null user id does not throw.
            comment.setSelf(Intrinsics.areEqual(comment.getUserId(), loginUserId));
        }
    }
}
