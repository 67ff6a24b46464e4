/*
 * Shows a list of Ideas.Extra items, each as a title and content pair, using a single view type.
 * getBaseItemViewType answers 1 for every position, onCreateItemViewHolder inflates the extra item
 * layout for that type, and onBindItem fills the two text views from the item at the bound
 * position.
 */
package com.lanbelor.acropolis.mobile.view.ideas;

import android.view.ViewGroup;
import android.widget.TextView;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.model.data.Ideas;
import com.lanbelor.acropolis.mobile.view.common.BaseViewHolder;
import com.lanbelor.acropolis.mobile.view.common.LoadMoreAdapter;

public final class ExtrasAdapter extends LoadMoreAdapter<Ideas.Extra> {

    private final IdeasView handler;

    /**
     * Every position handed to this method maps to type 1, so type 1 is the only type the switches
     * below accept; any other type reaching onCreateItemViewHolder throws.
     */
    @Override
    public int getBaseItemViewType(int position) {
        return 1;
    }

    @Override
    public void onBindItem(BaseViewHolder<Ideas.Extra> holder, int position) {
        // The branch is chosen by the holder's layout id, and a holder with any id other than 1 is
        // left unbound.
        switch (holder.getLayoutId()) {
            case 1:
                Ideas.Extra extra = getItems().get(position);

                TextView titleTextView = (TextView) holder.findCachedView(ViewIds.titleTextView);
                titleTextView.setText(extra.getTitle());

                TextView contentTextView = (TextView) holder.findCachedView(ViewIds.contentTextView);
                contentTextView.setText(extra.getContent());

                break;
        }
    }

    @Override
    public BaseViewHolder<Ideas.Extra> onCreateItemViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder<Ideas.Extra> holder;

        switch (viewType) {
            case 1:
                holder = BaseViewHolder.Companion.create$default(BaseViewHolder.Companion, R.layout.item_ideas_extra, parent, viewType, null, 8, null);
                break;
            default:
                throw new IllegalStateException("Must be implement view type holder. actual=" + viewType);
        }
        return holder;
    }

    public ExtrasAdapter(IdeasView mHandler) {
        super(null, 1, null);

        this.handler = mHandler;
    }
}
