package com.lanbelor.acropolis.mobile.view.mypage;

import com.lanbelor.acropolis.mobile.model.data.MyPage;
import com.lanbelor.acropolis.mobile.view.common.LoadMoreAdapter;

/**
 * The host of my page's comment rows: a tapped comment, and the next page asked for by the list
 * (dispatchClick hands a load-more request to onItemClick).
 */
public interface CommentActionListener extends LoadMoreAdapter.LoadMoreListener {
    void onItemClick(int page);

    void onCommentSelected(MyPage.Comment item);

    final class CommentActionDefaults {
        private CommentActionDefaults() {
        }

        public static void dispatchClick(CommentActionListener listener, int page) {
            listener.onItemClick(page);
        }
    }
}
