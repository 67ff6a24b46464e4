package com.lanbelor.acropolis.mobile.view.ranking;

import com.lanbelor.acropolis.mobile.model.data.Ranking;

/**
 * Row taps of RankingUserAdapter (ItemClickListener reports the user of the tapped row).
 */
public interface RankingEventListener {
    void onUserClick(Ranking.User user);
}
