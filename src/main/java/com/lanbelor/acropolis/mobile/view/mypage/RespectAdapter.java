/*
 * Lists RespectUser entries and binds each row's profile view to that entry's target member.
 * Clicks go through a RespectClickListener attached once per view holder, which reads the items
 * list and handler through the two static accessors and reports the clicked entry. setItems swaps
 * the whole list and redraws every row.
 */
package com.lanbelor.acropolis.mobile.view.mypage;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.model.data.RespectUser;
import com.lanbelor.acropolis.mobile.view.common.BaseViewHolder;
import com.lanbelor.acropolis.mobile.view.common.UserProfileView;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class RespectAdapter extends RecyclerView.Adapter<BaseViewHolder<RespectUser>> {
    /**
     * Null until setItems is first called; getItemCount then reports 0, so no row is bound.
     */
    private List<RespectUser> items;
    private final RespectHandler handler;

    public RespectAdapter(RespectHandler respectHandler) {
        Intrinsics.checkParameterIsNotNull(respectHandler, "handler");
        this.handler = respectHandler;
    }

    /**
     * Gives RespectClickListener read access to the private handler and items fields.
     */
    public static final RespectHandler access$getHandler$p(RespectAdapter respectAdapter) {
        return respectAdapter.handler;
    }

    public static final List access$getItems$p(RespectAdapter respectAdapter) {
        return respectAdapter.items;
    }

    /**
     * Stores the list as given, without copying, and redraws every row, so later changes to the
     * list show only after another notify call.
     */
    public final void setItems(List<RespectUser> list) {
        this.items = list;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        List<RespectUser> list = this.items;
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<RespectUser> baseViewHolder, int i) {
        Intrinsics.checkParameterIsNotNull(baseViewHolder, "holder");
        UserProfileView.bindMemberDefault((UserProfileView) baseViewHolder.findCachedView(ViewIds.userProfileView), this.items.get(i).getTargetMember(), false, 2, null);
    }

    @Override
    public BaseViewHolder<RespectUser> onCreateViewHolder(ViewGroup viewGroup, int i) {
        Intrinsics.checkParameterIsNotNull(viewGroup, "parent");
        BaseViewHolder<RespectUser> valueOf = BaseViewHolder.Companion.create$default(BaseViewHolder.Companion, R.layout.item_my_page_respect, viewGroup, 0, null, 12, null);
        // Attached once when the holder is created; the click works out its position at click
        // time, so a recycled holder still reports its current item.
        valueOf.itemView.setOnClickListener(new RespectClickListener(valueOf, this));
        return valueOf;
    }
}
