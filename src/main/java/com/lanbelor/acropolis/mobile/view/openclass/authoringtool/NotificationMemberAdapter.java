/*
 * Shows a paged list of members through LoadMoreAdapter, in one of two row styles chosen at
 * construction. With showAddButton set, each row uses the search layout with a visible add button,
 * and a tap on that button is reported as onMemberAddRequested. Without it, the row uses the cafe
 * member layout with the add button hidden; a row tap is reported as onMemberClicked. Click
 * listeners read the listener and item list through the static accessors. The same listener also
 * receives LoadMoreAdapter's paging callbacks.
 */
package com.lanbelor.acropolis.mobile.view.openclass.authoringtool;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.model.data.Member;
import com.lanbelor.acropolis.mobile.view.common.BaseViewHolder;
import com.lanbelor.acropolis.mobile.view.common.LoadMoreAdapter;
import com.lanbelor.acropolis.mobile.view.common.UserProfileView;

import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * This adapter displays users & passes clicks on them to [MemberActionListener].
 */
public final class NotificationMemberAdapter extends LoadMoreAdapter<Member> {

    /**
     * May be null; every click handler checks for null before calling it.
     */
    private final NotificationMemberAdapter.MemberActionListener listener;

    /**
     * Fixed for the adapter's lifetime and read in onCreateItemViewHolder to choose the row
     * layout.
     */
    private final boolean showAddButton;

    /**
     * Mask 3 applies both defaults, giving no listener and showAddButton true.
     */
    public NotificationMemberAdapter() {
        this(null, false, 3, null);
    }

    /**
     * Bit 1 replaces the listener with null, and bit 2 forces showAddButton to true. For example,
     * UserSearchFragment passes (this, false, 2, null), so its adapter shows add buttons despite
     * the false argument.
     */
    public NotificationMemberAdapter(NotificationMemberAdapter.MemberActionListener memberActionListener, boolean showAddButton, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        this((mask & 1) != 0 ? null : memberActionListener, (mask & 2) != 0 ? true : showAddButton);
    }

    public static final NotificationMemberAdapter.MemberActionListener listenerOf(NotificationMemberAdapter adapter) {
        return adapter.listener;
    }

    public static final List itemsOf(NotificationMemberAdapter adapter) {
        return adapter.getItems();
    }

    @Override
    public void onBindItem( BaseViewHolder<Member> holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // Items come from LoadMoreAdapter, which may hold more than the rows loaded so far;
        // position is the item index it hands over.
        Member member = (Member)this.getItem(position);
        UserProfileView.bindMemberDefault((UserProfileView)holder.findCachedView(ViewIds.userProfileView), member.getDisplay(), false, 2, null);

    }

    @Override
    public BaseViewHolder<Member> onCreateItemViewHolder( ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        BaseViewHolder holder;
        if (showAddButton) {
            // The search layout is used here, and SelectButtonListener ignores taps on rows
            // without a valid position.
            holder = BaseViewHolder.Companion.create$default(BaseViewHolder.companion, R.layout.item_search_notification_member, parent, viewType, null, 8, null);
            ImageButton addButton = (ImageButton)holder.findCachedView(ViewIds.addNotificationUserImageButton);
            addButton.setVisibility(View.VISIBLE);
            ((ImageButton)holder.findCachedView(ViewIds.addNotificationUserImageButton)).setOnClickListener(new SelectButtonListener(holder, this));
            return holder;
        } else {
            holder = BaseViewHolder.Companion.create$default(BaseViewHolder.companion, R.layout.item_cafe_member, parent, viewType, null, 8, null);
            // The button is hidden, yet it still gets a listener, so it responds if it is made
            // visible later.
            ImageButton addButton = (ImageButton)holder.findCachedView(ViewIds.addNotificationUserImageButton);
            addButton.setVisibility(View.GONE);
            ((ImageButton)holder.findCachedView(ViewIds.addNotificationUserImageButton)).setOnClickListener(new SelectItemListener(holder,this));
            // Only in this mode does a tap on the whole row open member details.
            holder.itemView.setOnClickListener(new DetailClickListener(holder, this));
            return holder;
        }
    }

    public NotificationMemberAdapter(NotificationMemberAdapter.MemberActionListener listener, boolean showAddButton) {
        // The listener doubles as LoadMoreAdapter's load-more callback, so a null listener gives
        // the base class no paging callback.
        super(listener);
        this.listener = listener;
        this.showAddButton = showAddButton;
    }

    public interface MemberActionListener extends LoadMoreAdapter.LoadMoreListener {
        void onMemberClicked( Member item);

        void onMemberAddRequested( Member item);

        /**
         * Default bodies that the interface's implementers can delegate to; they only reject a
         * null item and do nothing else.
         */
        final class MemberActionDefaults {
            public static void onMemberAddRequestedDefault(MemberActionListener listener,  Member item) {
                Intrinsics.checkNotNullParameter(item, "item");
            }

            public static void onMemberClickedDefault(MemberActionListener listener,  Member item) {
                Intrinsics.checkNotNullParameter(item, "item");
            }
        }
    }

}
