/*
 * Shows notes in a load-more list that has a single item view type, 1, with rows inflated from
 * item_note. Each row gets reply and delete click listeners that look up the clicked note and pass
 * it to the NoteListHandler. Binding fills the profile, sent date, content and direction-dependent
 * widgets. Rows are removed either by note instance or by note id, and each removal is announced
 * with notifyItemRemoved.
 */
package com.lanbelor.acropolis.mobile.view.note;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.model.data.Note;
import com.lanbelor.acropolis.mobile.util.DateFormats;
import com.lanbelor.acropolis.mobile.extensions.DateUtilsKt;
import com.lanbelor.acropolis.mobile.view.common.BaseViewHolder;
import com.lanbelor.acropolis.mobile.view.common.LoadMoreAdapter;
import com.lanbelor.acropolis.mobile.view.common.UserProfileView;

import kotlin.jvm.internal.Intrinsics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class NoteListAdapter extends LoadMoreAdapter<Note> {
  @NonNull
  private final SimpleDateFormat dateFormat = DateFormats.INSTANCE.dateTimeFormat();
  /**
   * The same handler is also passed to the superclass as its load-more listener, so one object
   * serves both row actions and paging.
   */
  private final NoteListHandler handler;

  public NoteListAdapter(@NonNull NoteListHandler mHandler) {
    super(mHandler);
    this.handler = mHandler;
  }

  /**
   * Static accessors let ReplyClickListener and DeleteClickListener reach the handler and item
   * list from outside the class.
   */
  public static NoteListHandler handlerOf(NoteListAdapter adapter) {
    return adapter.handler;
  }

  public static List itemsOf(NoteListAdapter adapter) {
    return adapter.getItems();
  }

  @Override
  public int getBaseItemViewType(int position) {
    // Every base item reports type 1, the only type onCreateItemViewHolder accepts.
    return 1;
  }

  @NonNull
  @Override
  public BaseViewHolder<Note> onCreateItemViewHolder(@NonNull ViewGroup parent, int viewType) {
    Intrinsics.checkNotNullParameter(parent, "parent");
    if (viewType == 1) {
      BaseViewHolder<Note> holder = BaseViewHolder.Companion.create$default(BaseViewHolder.Companion,
          R.layout.item_note, parent, viewType, null, 8, null);
      ((Button) holder.findCachedView(ViewIds.replyButton)).setOnClickListener(new ReplyClickListener(holder, this));
      ((Button) holder.findCachedView(ViewIds.deleteButton)).setOnClickListener(new DeleteClickListener(holder, this));
      return holder;
    } else {
      // Any other view type fails fast with IllegalStateException.
      throw new IllegalStateException("Must be implement view type holder. actual=" + viewType);
    }
  }

  @Override
  public void onBindItem(@NonNull BaseViewHolder<Note> holder, int position) {
    Intrinsics.checkNotNullParameter(holder, "holder");
    // Only holders whose getLayoutId() returns 1 are filled in; any other holder is left as it
    // was.
    if (holder.getLayoutId() == 1) {
      Note note = this.getItems().get(position);
      UserProfileView.bindMemberDefault((UserProfileView) holder.findCachedView(ViewIds.userProfileView),
          note.getTargetMember(), false, 2, null);
      Object view = holder.findCachedView(ViewIds.dateTextView);
      Intrinsics.checkNotNullExpressionValue(view, "dateTextView");
      TextView dateTextView = (TextView) view;
      dateTextView.setText(DateUtilsKt.formatDate(note.getSentDate(), this.dateFormat));
      view = holder.findCachedView(ViewIds.contentTextView);
      Intrinsics.checkNotNullExpressionValue(view, "contentTextView");
      ((TextView) view).setText(note.getContent());
      view = holder.findCachedView(ViewIds.directionImageView);
      Intrinsics.checkNotNullExpressionValue(view, "directionImageView");
      ((ImageView) view).setActivated(Intrinsics.areEqual(note.getDirection(), "RECV"));
      ((Button) holder.findCachedView(ViewIds.replyButton)).setVisibility(Intrinsics.areEqual(note.getDirection(), "RECV") ? View.VISIBLE : View.GONE);
      holder.findCachedView(ViewIds.replyDivider).setVisibility(Intrinsics.areEqual(note.getDirection(), "RECV") ? View.VISIBLE : View.GONE);
    }

  }

  /**
   * indexOf matches by equals and removes just the first equal note; if the note is absent (-1),
   * nothing changes and no notification is sent.
   */
  public final void removeNote(@NonNull Note item) {
    Intrinsics.checkNotNullParameter(item, "item");
    int index = this.getItems().indexOf(item);
    if (index != -1) {
      this.getItems().remove(index);
      this.notifyItemRemoved(index);
    }

  }

  /**
   * Matches are gathered first and removed afterwards, so the item list is never changed while it
   * is being iterated. Each removal looks up its index again, so shifted positions stay correct.
   * For items [a(id x), b, c(id x)], a is removed at 0 and notified, then c is found at 1 and
   * notified.
   */
  public final void removeNotesById(@NonNull String noteId) {
    Intrinsics.checkNotNullParameter(noteId, "noteId");
    Iterable items = this.getItems();
    Collection matches = new ArrayList();
    Iterator iterator = items.iterator();

    while(iterator.hasNext()) {
      Object element = iterator.next();
      if (Intrinsics.areEqual(noteId, ((Note) element).getNoteId())) {
        matches.add(element);
      }
    }

    Iterable toRemove = (List) matches;

    iterator = toRemove.iterator();

    while(iterator.hasNext()) {
      Object element = iterator.next();
      Note it = (Note) element;
      this.removeNote(it);
    }

  }
}
