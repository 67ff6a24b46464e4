/*
 * Callbacks the note adapter and its row listeners call on their owner: replying, requesting a
 * delete, fetching more, and the inherited load-more event.
 */
package com.lanbelor.acropolis.mobile.view.note;

import androidx.annotation.NonNull;

import com.lanbelor.acropolis.mobile.model.data.Note;
import com.lanbelor.acropolis.mobile.view.common.LoadMoreAdapter;

public interface NoteListHandler extends LoadMoreAdapter.LoadMoreListener {
  void onReply(@NonNull Note item);

  void fetchMore(int begin);

  void onDeleteRequested(@NonNull Note item);
}
