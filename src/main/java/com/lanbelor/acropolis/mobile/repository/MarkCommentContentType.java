/*
 * Side-effect step in getTalkComments that tags each comment in a fetched page as
 * ContentType.COMMENT, changing the items in place so the same list reaches subscribers already
 * marked.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.ContentType;
import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.model.data.Talk;

import io.reactivex.functions.Consumer;

import java.util.Iterator;
import java.util.List;

final class MarkCommentContentType<T> implements Consumer<ListResult<Talk.Comment>> {
    public static final MarkCommentContentType instance = new MarkCommentContentType();

    MarkCommentContentType() {
    }

    @Override
    public final void accept(ListResult<Talk.Comment> it) {
        List<Talk.Comment> items = it.getItems();

        Talk.Comment comment;
        // The setter sits in the loop's update clause, so it runs on each comment right after
        // next() returns it; an empty page sets nothing.
        for(Iterator iterator = items.iterator(); iterator.hasNext(); comment.setContentType(ContentType.COMMENT)) {
            comment = (Talk.Comment) iterator.next();
        }

    }
}
