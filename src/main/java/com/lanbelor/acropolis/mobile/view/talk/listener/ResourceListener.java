package com.lanbelor.acropolis.mobile.view.talk.listener;

import com.lanbelor.acropolis.mobile.model.data.Comment;
import com.lanbelor.acropolis.mobile.view.common.LoadMoreAdapter;

/**
 * The host of a comment's attachments: a tapped file or image. Attachment lists do not page, so
 * load-more requests are ignored unless the host wants them.
 */
public interface ResourceListener extends LoadMoreAdapter.LoadMoreListener {
    void onResourceClick(Comment.Resource resource);

    @Override
    default void onLoadMore(int nextPage) {
    }
}
