package com.lanbelor.acropolis.mobile.extensions;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbelor.acropolis.mobile.util.DataChangeObserver;
import com.lanbelor.acropolis.mobile.view.common.GridSpacingItemDecoration;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class RecyclerViewUtilsKt {

    /**
     * marginResId is a dimension resource converted to pixels. This differs from
     * addGridMiddleDivider only in passing true as the last constructor argument.
     */
    public static final void addGridDivider(final RecyclerView $this$addGridDivider, final int marginResId, final int spanCount) {
        Intrinsics.checkNotNullParameter($this$addGridDivider, "$this$addGridDivider");
        $this$addGridDivider.i(new GridSpacingItemDecoration(spanCount, $this$addGridDivider.getResources().getDimensionPixelSize(marginResId), true));
    }

    public static final void addGridMiddleDivider(final RecyclerView $this$addGridMiddleDivider, final int marginResId, final int spanCount) {
        Intrinsics.checkNotNullParameter($this$addGridMiddleDivider, "$this$addGridMiddleDivider");
        $this$addGridMiddleDivider.i(new GridSpacingItemDecoration(spanCount, $this$addGridMiddleDivider.getResources().getDimensionPixelSize(marginResId), false));
    }

    public static final void addVerticalDivider(final RecyclerView $this$addVerticalDivider, final int drawableId) {
        Intrinsics.checkNotNullParameter($this$addVerticalDivider, "$this$addVerticalDivider");
        // 1 is DividerItemDecoration.VERTICAL.
        final DividerItemDecoration dividerItemDecoration = new DividerItemDecoration($this$addVerticalDivider.getContext(), 1);
        final Context context = $this$addVerticalDivider.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "context");
        final Resources resources = context.getResources();
        final Context context2 = $this$addVerticalDivider.getContext();
        Intrinsics.checkNotNullExpressionValue(context2, "context");
        final Drawable drawable = ResourcesCompat.getDrawable(resources, drawableId, context2.getTheme());
        // If the drawable cannot be loaded, the decoration keeps its default divider instead of
        // failing.
        if (drawable != null) {
            dividerItemDecoration.setDrawable(drawable);
        }
        $this$addVerticalDivider.i(dividerItemDecoration);
    }

    /**
     * Only onChanged() is overridden, and block gets the adapter itself. Keep the returned
     * observer to unregister it later.
     */
    public static final RecyclerView.AdapterDataObserver onChanged(final RecyclerView.Adapter<?> $this$onChanged, final Function1<? super RecyclerView.Adapter<?>, Unit> block) {
        Intrinsics.checkNotNullParameter($this$onChanged, "$this$onChanged");
        Intrinsics.checkNotNullParameter(block, "block");
        final DataChangeObserver dataChangeObserver = new DataChangeObserver() {
            @Override
            public void onChanged() {
                block.invoke($this$onChanged);
            }
        };
        $this$onChanged.y(dataChangeObserver);
        return dataChangeObserver;
    }

    // adapter의 view type 별로 span size를 정함
    public static final void setViewTypeSpanSize(final GridLayoutManager $this$setViewTypeSpanSize, final RecyclerView.Adapter<?> adapter, final Function1<? super Integer, Integer> lookup) {
        Intrinsics.checkNotNullParameter($this$setViewTypeSpanSize, "$this$setViewTypeSpanSize");
        Intrinsics.checkNotNullParameter(adapter, "adapter");
        Intrinsics.checkNotNullParameter(lookup, "lookup");
        $this$setViewTypeSpanSize.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(final int position) {
                return ((Number) lookup.invoke(adapter.e(position))).intValue();
            }
        });
    }
}
