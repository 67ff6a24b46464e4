/*
 * Adds the given top spacing above every item except the one at adapter position 0, so space
 * appears only between items and never above the first.
 */
package com.lanbelor.acropolis.mobile.view.common;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class TopSpacingItemDecoration extends RecyclerView.ItemDecoration {
    private int spacing;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.top = parent.getChildAdapterPosition(view) != 0 ? this.spacing : 0;
    }

    public TopSpacingItemDecoration(int spacing) {
        this.spacing = spacing;
    }
}
