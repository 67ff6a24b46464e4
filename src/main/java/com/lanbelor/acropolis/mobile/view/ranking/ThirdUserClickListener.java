/*
 * Opens the profile of the third user in a tapped row, found by the holder's current adapter
 * position. An unbound holder, whose position is negative, or an empty third slot ends the tap
 * with no action.
 */
package com.lanbelor.acropolis.mobile.view.ranking;

import android.view.View;

import com.lanbelor.acropolis.mobile.model.data.Ranking;
import com.lanbelor.acropolis.mobile.view.common.BaseViewHolder;

import kotlin.Triple;

final class ThirdUserClickListener implements View.OnClickListener {
  final BaseViewHolder holder;
  final RankingHonorUserAdapter adapter;

  ThirdUserClickListener(BaseViewHolder holder, RankingHonorUserAdapter adapter) {
    this.holder = holder;
    this.adapter = adapter;
  }

  @Override
  public final void onClick(View v) {
    int position = holder.getAdapterPosition();
    if (position < 0) {
      return;
    }
    Ranking.User user = (Ranking.User)((Triple)RankingHonorUserAdapter.itemsOf(adapter).get(position)).getThird();
    if (user != null) {
      RankingHonorUserAdapter.listenerOf(adapter).showUserProfile(user);
    }
  }
}
