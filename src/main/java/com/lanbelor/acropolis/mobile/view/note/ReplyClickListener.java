package com.lanbelor.acropolis.mobile.view.note;

import android.view.View;

import com.lanbelor.acropolis.mobile.model.data.Note;
import com.lanbelor.acropolis.mobile.view.common.BaseViewHolder;

final class ReplyClickListener implements View.OnClickListener {
  final BaseViewHolder holder;
  final NoteListAdapter adapter;

  @Override
  public final void onClick(View it) {
    // The note is looked up through holder.getAdapterPosition() on each click rather than bound
    // once, so it follows the row after items shift.
    int position = this.holder.getAdapterPosition();
    if (position < 0) {
      return;
    }
    NoteListAdapter.handlerOf(this.adapter).onReply((Note) NoteListAdapter.itemsOf(this.adapter).get(position));
  }

  ReplyClickListener(BaseViewHolder holder, NoteListAdapter adapter) {
    this.holder = holder;
    this.adapter = adapter;
  }
}
