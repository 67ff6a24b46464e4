package com.lanbelor.acropolis.mobile.view.inbox;

import com.lanbelor.acropolis.mobile.model.data.Notification;
import com.lanbelor.acropolis.mobile.view.common.LoadMoreAdapter;

/** The inbox's notification list: taps and deletes of its rows, and the next page. */
public interface InboxView extends LoadMoreAdapter.LoadMoreListener {
    void onItemClick(Notification item);

    void onItemDelete(Notification item);
}
