package com.lanbelor.acropolis.mobile.view.note;

import android.view.View;

import com.lanbelor.acropolis.mobile.model.data.Note;
import com.lanbelor.acropolis.mobile.view.common.BaseViewHolder;

final class DeleteClickListener implements View.OnClickListener {
  final BaseViewHolder holder;
  final NoteListAdapter adapter;

  @Override
  public final void onClick(View it) {
    // Same lookup as the reply listener: the note comes from holder.getAdapterPosition() at click
    // time, so a shifted or recycled row deletes its current note.
    int position = this.holder.getAdapterPosition();
    if (position < 0) {
      return;
    }
    NoteListAdapter.handlerOf(this.adapter).onDeleteRequested((Note) NoteListAdapter.itemsOf(this.adapter).get(position));
  }

  DeleteClickListener(BaseViewHolder holder, NoteListAdapter adapter) {
    this.holder = holder;
    this.adapter = adapter;
  }
}
