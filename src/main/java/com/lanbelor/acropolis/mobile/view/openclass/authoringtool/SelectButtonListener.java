/*
 * Handles a tap on a row's add button in search mode by sending that row's member to
 * onMemberAddRequested.
 */
package com.lanbelor.acropolis.mobile.view.openclass.authoringtool;

import android.view.View;

import com.lanbelor.acropolis.mobile.model.data.Member;
import com.lanbelor.acropolis.mobile.view.common.BaseViewHolder;

final class SelectButtonListener implements View.OnClickListener {
    final BaseViewHolder holder;
    final NotificationMemberAdapter adapter;

    SelectButtonListener(BaseViewHolder holder, NotificationMemberAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View it) {
        NotificationMemberAdapter.MemberActionListener listener = NotificationMemberAdapter.listenerOf(adapter);
        if (listener != null) {
            int position = holder.getAdapterPosition();
            // A negative position means the row is leaving the list, and the tap is ignored so
            // get() is never called with it.
            if (position < 0) {
                return;
            }
            listener.onMemberAddRequested((Member)NotificationMemberAdapter.itemsOf(adapter).get(position));
        }
    }
}
