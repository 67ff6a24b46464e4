/*
 * Keeps an in-memory, duplicate-free list of selected members and shows each as a profile row with
 * a delete button. Additions and removals go through addMember and removeMember, which send
 * matching item-level notifications so RecyclerView animates only the changed row. A delete tap
 * travels from MemberClickListener to MemberSelectListener.onRemoveMember. The adapter does not
 * remove the member itself, so the listener is expected to call removeMember.
 */
package com.lanbelor.acropolis.mobile.view.openclass.authoringtool;

import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.recyclerview.widget.RecyclerView;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.model.data.Member;
import com.lanbelor.acropolis.mobile.view.common.BaseViewHolder;
import com.lanbelor.acropolis.mobile.view.common.UserProfileView;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Displays selected users as a list of profile photo & nickname and passes a clicked member to
 * [MemberSelectListener].
 */
public final class MemberListAdapter extends RecyclerView.Adapter<BaseViewHolder<Member>> {
    private final MemberListAdapter.MemberSelectListener listener;
    /**
     * Changed only by addMember and removeMember so the list always agrees with the notifications
     * already sent.
     */
    private final List<Member> members;

    public static final MemberListAdapter.MemberSelectListener listenerOf(MemberListAdapter adapter) {
        return adapter.listener;
    }

    public static final List membersOf(MemberListAdapter adapter) {
        return adapter.members;
    }

    /**
     * Duplicates are found with equals, so adding the same member twice is a no-op. With two
     * members present, a new one goes to index 2 and notifyItemInserted(2) is sent.
     */
    public final void addMember( Member item) {
        Intrinsics.checkNotNullParameter(item, "item");
        if(!members.contains(item)) {
            members.add(item);
            this.notifyItemInserted(members.size() - 1);
        }

    }

    /**
     * Returns a snapshot so callers can't change the list behind the adapter's back.
     */
    public final List<Member> getMembers() {
        return CollectionsKt.toList(members);
    }

    @Override
    public void onBindViewHolder( BaseViewHolder<Member> holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        Member member = members.get(position);
        UserProfileView.bindMemberDefault((UserProfileView)holder.findCachedView(ViewIds.userProfileView), member.getDisplay(), false, 2, null);
    }

    @Override
    public BaseViewHolder<Member> onCreateViewHolder( ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        BaseViewHolder<Member> holder = BaseViewHolder.Companion.create$default(BaseViewHolder.companion, R.layout.item_notification_member, parent, viewType, null, 8, null);
        ((ImageButton)holder.findCachedView( ViewIds.deleteMemberButton)). setOnClickListener(new MemberClickListener(holder, this));
        return holder;
    }

    /**
     * Removes only the first equal entry and notifies that index; a member not in the list leaves
     * everything unchanged.
     */
    public final void removeMember(Member item) {
        Intrinsics.checkNotNullParameter(item, "item");
        int index = members.indexOf(item);
        if (index != -1) {
            members.remove(index);
            this.notifyItemRemoved(index);
        }

    }

    @Override
    public int getItemCount() {
        return members.size();
    }

    /**
     * The list starts empty; rows appear only through addMember.
     */
    public MemberListAdapter(MemberListAdapter.MemberSelectListener mHandler) {
        super();
        Intrinsics.checkNotNullParameter(mHandler, "mHandler");
        listener = mHandler;
        members = (List)(new ArrayList());
    }

    public interface MemberSelectListener {
        void onRemoveMember(Member member);
    }

}
