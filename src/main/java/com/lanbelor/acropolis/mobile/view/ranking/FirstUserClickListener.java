/*
 * Opens the profile of the first user in a tapped row of three. The holder's current adapter
 * position picks the row from the adapter's items, and an empty first slot does nothing.
 */
package com.lanbelor.acropolis.mobile.view.ranking;

import android.view.View;

import com.lanbelor.acropolis.mobile.model.data.Ranking;
import com.lanbelor.acropolis.mobile.view.common.BaseViewHolder;

import kotlin.Triple;

final class FirstUserClickListener implements View.OnClickListener {
  final BaseViewHolder holder;
  final RankingHonorUserAdapter adapter;

  FirstUserClickListener(BaseViewHolder holder, RankingHonorUserAdapter adapter) {
    this.holder = holder;
    this.adapter = adapter;
  }

  @Override
  public final void onClick(View v) {
    int position = holder.getAdapterPosition();
    if (position < 0) {
      return;
    }
    Ranking.User user = (Ranking.User)((Triple)RankingHonorUserAdapter.itemsOf(adapter).get(position)).getFirst();
    if (user != null) {
      RankingHonorUserAdapter.listenerOf(adapter).showUserProfile(user);
    }
  }
}
