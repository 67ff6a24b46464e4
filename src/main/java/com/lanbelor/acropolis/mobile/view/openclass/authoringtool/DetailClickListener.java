/*
 * Forwards a tap on a whole member row to the adapter's MemberActionListener as a member-clicked
 * event, looking up the member by the holder's current adapter position.
 */
package com.lanbelor.acropolis.mobile.view.openclass.authoringtool;

import android.view.View;

import com.lanbelor.acropolis.mobile.model.data.Member;
import com.lanbelor.acropolis.mobile.view.common.BaseViewHolder;

final class DetailClickListener implements View.OnClickListener {
    final BaseViewHolder holder;
    final NotificationMemberAdapter adapter;

    DetailClickListener(BaseViewHolder holder, NotificationMemberAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View it) {
        NotificationMemberAdapter.MemberActionListener listener = NotificationMemberAdapter.listenerOf(adapter);
        if (listener != null) {
            // The position is read at click time rather than at bind time, so the member still
            // matches the row after items were inserted or removed above it.
            listener.onMemberClicked((Member)NotificationMemberAdapter.itemsOf(adapter).get(holder.getAdapterPosition()));
        }
    }
}
