/*
 * Callbacks the honor ranking adapter makes to its host: opening a user's profile and loading a
 * page. ListenerDefaults sends the base load-more callback on to loadMore.
 */
package com.lanbelor.acropolis.mobile.view.ranking;

import com.lanbelor.acropolis.mobile.model.data.Ranking;
import com.lanbelor.acropolis.mobile.view.common.LoadMoreAdapter;

public interface RankingHonorUserListener extends LoadMoreAdapter.LoadMoreListener {

    void showUserProfile(Ranking.User item);

    void loadMore(int pageNo);

    final class ListenerDefaults {
        // Default onLoadMore: delegates to loadMore.
        public static void onLoadMore(RankingHonorUserListener RankingHonorUserListener, int i1) {
            RankingHonorUserListener.loadMore(i1);
        }
    }

}
