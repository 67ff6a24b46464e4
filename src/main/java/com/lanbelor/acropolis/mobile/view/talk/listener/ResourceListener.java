package com.lanbelor.acropolis.mobile.view.talk.listener;

import com.lanbelor.acropolis.mobile.model.data.Comment;
import com.lanbelor.acropolis.mobile.view.common.LoadMoreAdapter;

/**
 * A tapped attachment of a comment or reply. Attachment lists do not page, so load-more requests
 * are ignored.
 */
public interface ResourceListener extends LoadMoreAdapter.LoadMoreListener {
    void onResourceClick(Comment.Resource resource);

    @Override
    default void onLoadMore(int nextPage) {
    }
}
