/*
 * Handles a tap on the add button of a non-search row, asking the adapter's listener to add that
 * row's member.
 */
package com.lanbelor.acropolis.mobile.view.openclass.authoringtool;

import android.view.View;

import com.lanbelor.acropolis.mobile.model.data.Member;
import com.lanbelor.acropolis.mobile.view.common.BaseViewHolder;

final class SelectItemListener implements View.OnClickListener {
    final BaseViewHolder holder;
    final NotificationMemberAdapter adapter;

    SelectItemListener(BaseViewHolder holder, NotificationMemberAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View it) {
        NotificationMemberAdapter.MemberActionListener listener = NotificationMemberAdapter.listenerOf(adapter);
        if (listener != null) {
            // The member is looked up from the holder's position at the moment of the tap.
            listener.onMemberAddRequested((Member)NotificationMemberAdapter.itemsOf(adapter).get(holder.getAdapterPosition()));
        }
    }
}
