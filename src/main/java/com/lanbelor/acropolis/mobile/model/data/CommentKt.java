/*
 * Copies an edit's text, content type and attachment onto an existing comment in place, storing at
 * most one attachment path together with its file type.
 */
package com.lanbelor.acropolis.mobile.model.data;

import kotlin.jvm.internal.Intrinsics;

public final class CommentKt {
    public static final void apply(Comment comment, Comment.Edit edit) {
        Intrinsics.checkNotNullParameter(comment, "$this$apply");
        Intrinsics.checkNotNullParameter(edit, "edit");
        comment.setComment(edit.getComment());
        String fileType = null;
        // A thumbnail wins over an attached file: when both are present, the path is the thumbnail
        // and fileType is "image".
        if (edit.getThumbnail() != null) {
            comment.setImagePath(edit.getThumbnail());
            fileType = "image";
        } else if (edit.getAttachmentFile() != null) {
            comment.setImagePath(edit.getAttachmentFile());
            fileType = "file";
        } else {
            comment.setImagePath((String) null);
        }

        comment.setFileType(fileType);
        comment.setContentType(edit.getContentType());
        // With no thumbnail and no file, width and height reset to 0; otherwise the stored
        // dimensions are left as they were.
        if (comment.getImagePath() == null && edit.getAttachmentFile() == null) {
            comment.setImageWidth(0);
            comment.setImageHeight(0);
        }

    }
}
