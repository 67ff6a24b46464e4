/*
 * Handles a tap on a row's delete button in MemberListAdapter by reporting that row's member to
 * the adapter's MemberSelectListener.
 */
package com.lanbelor.acropolis.mobile.view.openclass.authoringtool;

import android.view.View;

import com.lanbelor.acropolis.mobile.model.data.Member;
import com.lanbelor.acropolis.mobile.view.common.BaseViewHolder;

final class MemberClickListener implements View.OnClickListener {
    final BaseViewHolder holder;
    final MemberListAdapter adapter;

    MemberClickListener(BaseViewHolder holder, MemberListAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View it) {
        int position = holder.getAdapterPosition();
        // getAdapterPosition() returns a negative value while the row is being removed or is not
        // yet laid out; indexing the list with it would throw.
        if (position < 0) {
            return;
        }
        MemberListAdapter.listenerOf(adapter).onRemoveMember((Member) MemberListAdapter.membersOf(adapter).get(position));
    }
}
