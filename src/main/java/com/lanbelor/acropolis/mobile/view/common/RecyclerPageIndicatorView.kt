/*
 * Draws a row of dots that follows a RecyclerView's position. bindRecyclerView builds one dot per
 * adapter item and rebuilds them through the adapter's onChanged hook. On each scroll it marks the
 * dot of the last visible item as active. createIndicators and setCurrentPosition share the
 * indicators array and currentPosition, and the position must be reset whenever the array is
 * replaced.
 */
package com.lanbelor.acropolis.mobile.view.common

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.widget.ImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanbelor.acropolis.mobile.StyleableAttrIds
import com.lanbelor.acropolis.mobile.extensions.onChanged

class RecyclerPageIndicatorView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int = 0
) : LinearLayoutCompat(context, attrs, defStyleAttr) {
    private val inactiveDrawable: Drawable?
    private val activeDrawable: Drawable?
    private val dotSpacing: Int
    private var indicators: Array<ImageView>? = null
    private var currentPosition: Int = -1

    init {
        orientation = LinearLayoutCompat.HORIZONTAL

        val typedArray = context.obtainStyledAttributes(attrs, StyleableAttrIds.recyclerPageIndicatorViewAttrs)
        // Indexes 1, 2 and 0 of the styleable array give the inactive dot, the active dot and the
        // gap between dots; an undefined drawable stays null.
        inactiveDrawable = typedArray.getDrawable(1)
        activeDrawable = typedArray.getDrawable(2)
        dotSpacing = typedArray.getDimensionPixelSize(0, 0)
        typedArray.recycle()

        currentPosition = RecyclerView.NO_POSITION

        // In the layout editor there is no RecyclerView to bind, so five preview dots are drawn.
        if (isInEditMode) {
            createIndicators(5)
        }
    }

    private fun createIndicators(count: Int) {
        indicators = Array(count) { index ->
            ImageView(context).apply {
                // -2 is WRAP_CONTENT in both directions, so each dot takes its drawable's size.
                layoutParams = LinearLayoutCompat.LayoutParams(-2, -2).apply {
                    // The first dot gets no left margin; with a spacing of 8 px and three dots,
                    // the margins are 0, 8 and 8.
                    val space = if (index == 0) 0 else dotSpacing
                    setMargins(space, 0, 0, 0)
                }

                setImageDrawable(inactiveDrawable)
            }
        }

        indicators?.let {
            removeAllViews()

            for (v in it) {
                addView(v)
            }

            // Reset before selecting 0 so setCurrentPosition does not restore an old index that
            // may not exist in the new, shorter array.
            currentPosition = RecyclerView.NO_POSITION

            if (it.isNotEmpty()) {
                setCurrentPosition(0)
            }

            // Zero or one item hides the whole row.
            visibility = if (count <= 1) GONE else VISIBLE
        }
    }

    private fun setCurrentPosition(position: Int) {
        val oldPosition = currentPosition
        currentPosition = position

        // Requires createIndicators to have run first.
        val indicators = this.indicators!!

        if (oldPosition != RecyclerView.NO_POSITION) {
            indicators[oldPosition].setImageDrawable(inactiveDrawable)
        }

        indicators[currentPosition].setImageDrawable(activeDrawable)
    }

    fun bindRecyclerView(recyclerView: RecyclerView) {
        // Needs a LinearLayoutManager and an adapter already set; otherwise the cast or !! throws.
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        recyclerView.adapter!!.onChanged {
            createIndicators(layoutManager.itemCount)
            requestLayout()
        }

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // The last visible item, not the first, decides the active dot, so a partly
                // scrolled page already marks the incoming item.
                val position = layoutManager.findLastVisibleItemPosition()
                if (position != RecyclerView.NO_POSITION) {
                    setCurrentPosition(position)
                }
            }
        })

        // Initial build for the items present before any change notification.
        createIndicators(recyclerView.adapter!!.itemCount)
        requestLayout()
    }
}
