/*
 * Opens the profile of the second user in a tapped row, looked up by the holder's current adapter
 * position. A negative position, which RecyclerView reports while the holder is unbound, ends the
 * tap silently, as does an empty slot.
 */
package com.lanbelor.acropolis.mobile.view.ranking;

import android.view.View;

import com.lanbelor.acropolis.mobile.model.data.Ranking;
import com.lanbelor.acropolis.mobile.view.common.BaseViewHolder;

import kotlin.Triple;

final class SecondUserClickListener implements View.OnClickListener {
  final BaseViewHolder holder;
  final RankingHonorUserAdapter adapter;

  SecondUserClickListener(BaseViewHolder holder, RankingHonorUserAdapter adapter) {
    this.holder = holder;
    this.adapter = adapter;
  }

  @Override
  public final void onClick(View v) {
    int position = holder.getAdapterPosition();
    if (position < 0) {
      return;
    }
    Ranking.User user = (Ranking.User)((Triple)RankingHonorUserAdapter.itemsOf(adapter).get(position)).getSecond();
    if (user != null) {
      RankingHonorUserAdapter.listenerOf(adapter).showUserProfile(user);
    }
  }
}
