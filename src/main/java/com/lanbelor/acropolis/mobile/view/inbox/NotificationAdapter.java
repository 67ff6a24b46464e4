/*
 * Binds inbox notifications into rows of a load-more list and reports row taps and delete-button
 * taps to the inbox view given at construction. Listeners are attached once per holder when it is
 * created, and they look up the item at click time. removeItem drops one entry locally after a
 * deletion, so the list updates without a reload.
 */
package com.lanbelor.acropolis.mobile.view.inbox;

import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.model.data.Notification;
import com.lanbelor.acropolis.mobile.util.DateFormats;
import com.lanbelor.acropolis.mobile.extensions.DateUtilsKt;
import com.lanbelor.acropolis.mobile.view.common.BaseViewHolder;
import com.lanbelor.acropolis.mobile.view.common.LoadMoreAdapter;

import java.text.SimpleDateFormat;

public final class NotificationAdapter extends LoadMoreAdapter<Notification> {

  private final InboxView callback;
  /**
   * One formatter instance is shared by every bind call instead of being built for each row.
   */
  private final SimpleDateFormat dateFormat;

  public NotificationAdapter(InboxView handler) {
    super(handler);
    callback = handler;

    dateFormat = DateFormats.INSTANCE.dateTimeFormat();
  }

  @Override
  public void onBindItem(BaseViewHolder<Notification> holder, int position) {
    Notification notification = getItems().get(position);

    ImageView iconView = (ImageView) holder.findCachedView(ViewIds.iconImageView);
    iconView.setImageResource(notification.getIconId());

    TextView titleTextView = (TextView) holder.findCachedView(ViewIds.titleTextView);
    titleTextView.setText(notification.getTitle());

    TextView contentTextView = (TextView) holder.findCachedView(ViewIds.contentTextView);
    contentTextView.setText(notification.getMessage());

    TextView dateTextView = (TextView) holder.findCachedView(ViewIds.dateTextView);
    dateTextView.setText(DateUtilsKt.formatDate(notification.getDate(), dateFormat));
  }

  @Override
  public BaseViewHolder<Notification> onCreateItemViewHolder(ViewGroup parent, int viewType) {
    BaseViewHolder<Notification> viewHolder = BaseViewHolder.Companion.create$default(BaseViewHolder.Companion, R.layout.item_notification, parent, 0, null, 12, null);

    viewHolder.itemView.setOnClickListener(v -> {
      // The position is read on each click, not captured when the holder is created, because a
      // recycled holder shows different items over time. NO_POSITION means the row was removed or
      // is waiting for layout, so the click is ignored.
      int position = viewHolder.getAdapterPosition();
      if (position != RecyclerView.NO_POSITION) {
        callback.onItemClick(getItems().get(position));
      }
    });

    ImageButton deleteBtn = (ImageButton) viewHolder.findCachedView(ViewIds.deleteButton);
    deleteBtn.setOnClickListener(v -> {
      int position = viewHolder.getAdapterPosition();
      if (position != RecyclerView.NO_POSITION) {
        callback.onItemDelete(getItems().get(position));
      }
    });

    return viewHolder;
  }

  public void removeItem(@NonNull Notification item) {
    // indexOf matches by equals, so only the first matching entry is removed. An item that is not
    // in the list is ignored.
    int index = getItems().indexOf(item);

    if (index != -1) {
      getItems().remove(index);
      notifyItemRemoved(index);
    }
  }
}
