package com.lanbelor.acropolis.mobile.util;

import androidx.recyclerview.widget.RecyclerView;

// Routes every range change to the single full-change callback onChanged().
public abstract class DataChangeObserver extends RecyclerView.AdapterDataObserver {
    /**
     * Subclasses implement onChanged() only; these overrides are final, so positions, counts and
     * payloads never reach onChanged().
     */
    @Override
    public final void onItemRangeChanged(int positionStart, int itemCount) {
        onChanged();
    }

    @Override
    public final void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
        onChanged();
    }

    @Override
    public final void onItemRangeInserted(int positionStart, int itemCount) {
        onChanged();
    }

    @Override
    public final void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
        onChanged();
    }

    @Override
    public final void onItemRangeRemoved(int positionStart, int itemCount) {
        onChanged();
    }

    @Override
    public abstract void onChanged();
}
