/*
 * RecyclerView extensions that add spacing or divider decorations, react to adapter changes and
 * set grid span sizes by view type. The observer helper returns what it registers, so the caller
 * can unregister it later.
 */
@file:JvmName("RecyclerViewUtilsKt")

package com.lanbelor.acropolis.mobile.extensions

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lanbelor.acropolis.mobile.util.DataChangeObserver
import com.lanbelor.acropolis.mobile.view.common.GridSpacingItemDecoration

fun RecyclerView.addGridDivider(marginResId: Int, spanCount: Int) {
    // Converts marginResId to pixels and passes true as the third argument. addGridMiddleDivider
    // differs only in passing false.
    addItemDecoration(GridSpacingItemDecoration(spanCount, resources.getDimensionPixelSize(marginResId), true))
}

fun RecyclerView.addGridMiddleDivider(marginResId: Int, spanCount: Int) {
    addItemDecoration(GridSpacingItemDecoration(spanCount, resources.getDimensionPixelSize(marginResId), false))
}

fun RecyclerView.addVerticalDivider(drawableId: Int) {
    val dividerItemDecoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
    val drawable = ResourcesCompat.getDrawable(context.resources, drawableId, context.theme)
    // If the id yields no drawable, the decoration keeps its default divider.
    if (drawable != null) {
        dividerItemDecoration.setDrawable(drawable)
    }
    addItemDecoration(dividerItemDecoration)
}

fun RecyclerView.Adapter<*>.onChanged(block: RecyclerView.Adapter<*>.() -> Unit): RecyclerView.AdapterDataObserver {
    val adapter = this
    // Only onChanged is overridden. Each time it fires, block runs with this adapter as its
    // receiver.
    val dataChangeObserver = object : DataChangeObserver() {
        override fun onChanged() {
            block.invoke(adapter)
        }
    }
    registerAdapterDataObserver(dataChangeObserver)
    return dataChangeObserver
}

// adapter의 view type 별로 span size를 정함
fun GridLayoutManager.setViewTypeSpanSize(adapter: RecyclerView.Adapter<*>, lookup: (Int) -> Int) {
    // Span size is chosen from the view type of each position. For example, a lookup that returns
    // the span count for a header type makes header rows full width.
    spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
        override fun getSpanSize(position: Int): Int {
            return lookup.invoke(adapter.getItemViewType(position))
        }
    }
}
