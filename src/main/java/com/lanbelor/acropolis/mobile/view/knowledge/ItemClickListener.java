/*
 * Forwards a tap on a knowledge row to the adapter's select listener, converting the holder's
 * adapter position into a data index so the optional header row at position 0 is skipped.
 */
package com.lanbelor.acropolis.mobile.view.knowledge;

import android.view.View;

import com.lanbelor.acropolis.mobile.model.data.Knowledge;

final class ItemClickListener implements View.OnClickListener {

  final KnowledgeViewHolder viewHolder;
  final KnowledgeAdapter adapter;

  ItemClickListener(KnowledgeViewHolder viewHolder, KnowledgeAdapter adapter) {
    this.viewHolder = viewHolder;
    this.adapter = adapter;
  }

  @Override
  public final void onClick(View view) {
    final KnowledgeSelectListener listener = KnowledgeAdapter.listenerOf(adapter);
    if (listener != null) {
      KnowledgeAdapter current = adapter;
      // The position is read at tap time, so the reported item matches where the row sits now
      // rather than where it was first bound.
      listener.onKnowledgeSelected((Knowledge) current.getItem(KnowledgeAdapter.dataIndexFor(current,
          viewHolder.getAdapterPosition())));
    }
  }
}
