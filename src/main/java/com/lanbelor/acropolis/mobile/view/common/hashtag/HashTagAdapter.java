/*
 * Binds a list of hash tags to RecyclerView rows, which can be collapsed to a fixed number
 * followed by a "..." row. When the adapter is expandable and not expanded, getItemCount reports
 * limit + 2 rows and onBindViewHolder turns the last of them into the placeholder. expand and
 * collapse switch modes and rebind every row. A click reads the tag text back from the row and
 * passes it to the listener, but skips the placeholder.
 */
package com.lanbelor.acropolis.mobile.view.common.hashtag;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.model.data.HashTag;
import com.lanbelor.acropolis.mobile.view.common.BaseViewHolder;

import java.util.List;

public final class HashTagAdapter
extends RecyclerView.Adapter<BaseViewHolder<HashTag>> {
    public static final Companion Companion = new Companion();
    private final Companion.OnTagClickListener listener;
    private final List<HashTag> items;
    /**
     * In collapsed mode positions 0 through limit show real tags, so limit + 1 tags are visible.
     */
    private final int limit;
    private final boolean expandable;
    private boolean expanded;
    private int selectedPosition;

    public HashTagAdapter(List<HashTag> mItems, int limit, boolean expandable, Companion.OnTagClickListener listener) {
        this.items = mItems;
        this.limit = limit;
        this.expandable = expandable;
        this.listener = listener;
        this.selectedPosition = -1;
    }

    /**
     * An adapter that is not expandable shows every item, whatever the expanded flag says.
     */
    private final boolean isShowingAll() {
        if (!this.expandable) {
            return true;
        }
        return this.expanded;
    }

    public final void collapse() {
        if (!this.expandable) {
            return;
        }
        this.expanded = false;
        // The row count changes with the mode, so the whole list is rebound.
        this.notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(BaseViewHolder<HashTag> viewHolder, int position) {
        // in collapsed mode the item after the limit is a "..." placeholder
        if (!this.isShowingAll() && position == this.limit + 1) {
            TextView textView = (TextView) viewHolder.findCachedView(ViewIds.hashTagTextView);
            textView.setText("...");
            ImageView imageView = (ImageView) viewHolder.findCachedView(ViewIds.hashTagImageView);
            // Resource 0 removes the tag background. Rows are recycled, so the normal branch below
            // must set the selector again.
            imageView.setBackgroundResource(0);
            return;
        }
        HashTag hashTag = this.items.get(position);
        TextView textView = (TextView) viewHolder.findCachedView(ViewIds.hashTagTextView);
        textView.setText(hashTag.getTagName());
        ImageView imageView = (ImageView) viewHolder.findCachedView(ViewIds.hashTagImageView);
        int backgroundResource = R.drawable.selector_hashtag;
        imageView.setBackgroundResource(backgroundResource);
    }

    @Override
    public BaseViewHolder<HashTag> onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        final BaseViewHolder baseViewHolder = BaseViewHolder.Companion.create$default(BaseViewHolder.Companion, R.layout.item_hashtag, viewGroup, 0, null, 12, null);
        baseViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                TextView textView = (TextView) baseViewHolder.findCachedView(ViewIds.hashTagTextView);
                // The tag comes from the row's displayed text rather than from the list, and the
                // placeholder is recognised by that same text.
                String tagName = textView.getText().toString();
                if ("...".equals(tagName)) {
                    return;
                }
                // The second argument is the adapter's selectedPosition field, which starts at -1;
                // it is not the position of the clicked row.
                HashTagAdapter.this.listener.onTagClick(tagName, HashTagAdapter.this.selectedPosition);
            }
        });
        return baseViewHolder;
    }

    public final void expand() {
        if (!this.expandable) {
            return;
        }
        this.expanded = true;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // Example: limit 3 with ten items gives 5 rows when collapsed (tags 0 to 3 plus the
        // placeholder) and 10 rows when showing all.
        int count = this.isShowingAll() ? this.items.size() : this.limit + 2;
        return count;
    }

    public static final class Companion {
        private Companion() {
        }

        public static interface OnTagClickListener {
            public void onTagClick(String tagName, int position);
        }

    }

}
