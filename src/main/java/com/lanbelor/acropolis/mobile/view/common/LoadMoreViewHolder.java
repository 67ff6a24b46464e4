/*
 * View holder for the load-more row at the end of a paged list; it inflates item_more_load and
 * binds nothing, since the row carries no item data. Factory creates typed instances, and
 * findCachedView memoizes findViewById lookups on the row.
 */
package com.lanbelor.acropolis.mobile.view.common;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanbelor.acropolis.mobile.R;

import java.util.HashMap;

public final class LoadMoreViewHolder<T> extends BaseViewHolder<T> {

    public static final Factory FACTORY = new Factory();

    private HashMap viewCache;

    @Override
    public void bind(T item, int position) { }

    @Override
    public View findCachedView(int id) {
        // The cache map is created on the first lookup and keyed by view id.
        if (viewCache == null) {
            viewCache = new HashMap();
        }

        View view = (View)viewCache.get(id);
        if (view == null) {
            View container = getContainerView();
            if (container == null) {
                return null;
            } else {
                view = container.findViewById(id);
                // A missing view is stored as null, but get then returns null again, so the next
                // call retries findViewById.
                viewCache.put(id, view);
                return view;
            }
        } else {
            return view;
        }
    }

    public LoadMoreViewHolder(View containerView, int originalPosition) {
        super(containerView, originalPosition);
    }

    public LoadMoreViewHolder(final ViewGroup parent, int originalPosition) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        this(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_more_load, parent, false), originalPosition);
    }

    public static final class Factory {

        public final <T> LoadMoreViewHolder<T> create(ViewGroup parent, int originalPosition) {
            return new LoadMoreViewHolder(parent, originalPosition);
        }

        private Factory() {
        }
    }
}
