/*
 * Callback contract between IdeasAdapter2 and its host: load-more requests become loadPage calls,
 * and row clicks arrive as onIdeasClicked.
 */
package com.lanbelor.acropolis.mobile.view.ideas;

import com.lanbelor.acropolis.mobile.model.data.Ideas;
import com.lanbelor.acropolis.mobile.view.common.LoadMoreAdapter;

public interface IdeasView2 extends LoadMoreAdapter.LoadMoreListener {

    void loadPage(int pageNo);

    void onIdeasClicked(Ideas item);

    final class DefaultImpls {
        // Load-more requests are handled by loading the requested page.
        public static void onLoadMore(IdeasView2 view, int pageNo) {
            view.loadPage(pageNo);
        }
    }

}
