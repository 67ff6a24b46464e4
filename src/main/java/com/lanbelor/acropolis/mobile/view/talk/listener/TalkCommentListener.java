package com.lanbelor.acropolis.mobile.view.talk.listener;

import com.lanbelor.acropolis.mobile.model.data.Talk;
import com.lanbelor.acropolis.mobile.view.common.LoadMoreAdapter;

/**
 * The host of a talk's comment list: the actions on one comment, on top of load-more requests.
 */
public interface TalkCommentListener extends LoadMoreAdapter.LoadMoreListener {
    void onCommentClick(Talk.Comment item);

    void onCommentImageClick(Talk.Comment item);

    void onCommentReply(Talk.Comment item, int position);

    void onCommentLike(Talk.Comment item, int position);
}
