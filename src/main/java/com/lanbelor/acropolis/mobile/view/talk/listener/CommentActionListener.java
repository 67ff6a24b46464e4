package com.lanbelor.acropolis.mobile.view.talk.listener;

import com.lanbelor.acropolis.mobile.model.data.Talk;

/**
 * The host of a talk folder's comment rows: a tapped writer and the comment's attachments, on top
 * of load-more requests. Page scrolls are ignored unless the host wants them.
 */
public interface CommentActionListener extends ResourceListener {
    void onCommentSelected(Talk.Comment item);

    void onPageScrolled(int position);

    final class DefaultImpls {
        public static void onPageScrolled(CommentActionListener listener, int position) {
        }
    }
}
