package com.lanbelor.acropolis.mobile.util;

import androidx.recyclerview.widget.RecyclerView;

// Routes every range change to the single full-change callback a().
public abstract class DataChangeObserver extends RecyclerView.i_2 {
    /**
     * Subclasses implement a() only; these overrides are final, so positions, counts and payloads
     * never reach a().
     */
    @Override
    public final void b(int positionStart, int itemCount) {
        a();
    }

    @Override
    public final void c(int positionStart, int itemCount, Object payload) {
        a();
    }

    @Override
    public final void d(int positionStart, int itemCount) {
        a();
    }

    @Override
    public final void e(int fromPosition, int toPosition, int itemCount) {
        a();
    }

    @Override
    public final void f(int positionStart, int itemCount) {
        a();
    }
}
