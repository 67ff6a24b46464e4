/*
 * Binds a fixed list of PermissionGuide items to RecyclerView rows, one row per item, showing each
 * item's icon, title and content in the item_permission_guide layout.
 */
package com.lanbelor.acropolis.mobile.view.permission;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.model.data.PermissionGuide;
import com.lanbelor.acropolis.mobile.view.common.BaseViewHolder;

import java.util.List;

public final class PermissionGuideAdapter extends RecyclerView.Adapter<BaseViewHolder<PermissionGuide>> {
    /**
     * Kept by reference; this adapter never changes the list and never sends change notifications.
     */
    private final List<PermissionGuide> items;

    public PermissionGuideAdapter(List<PermissionGuide> mItems) {
        super();
        items = mItems;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<PermissionGuide> holder, int position) {
        // position runs from 0 to getItemCount() - 1, so it indexes items directly.
        PermissionGuide item = items.get(position);
        ((ImageView) holder.findCachedView(ViewIds.IV_ICON)).setImageResource(item.getIcon());
        ((TextView) holder.findCachedView(ViewIds.TV_TITLE)).setText(item.getTitle());
        ((TextView) holder.findCachedView(ViewIds.TV_CONTENT)).setText(item.getContent());
    }

    @Override
    public BaseViewHolder<PermissionGuide> onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, because every row uses the same item layout.
        return BaseViewHolder.Companion.create$default(BaseViewHolder.Companion, R.layout.item_permission_guide,
                parent, 0, null, 12, null);
    }

    @Override
    public int getItemCount() {
        // One row per guide; an empty list shows no rows.
        return items.size();
    }
}
