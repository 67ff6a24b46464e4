/*
 * Shows a ranking card with a title from XML attributes, the rank and total, and a marker on a
 * three-step grade scale. The view inflates widget_view_ranking into itself. setData then switches
 * between an empty message and the content group, and passing null at any time returns the card to
 * the empty state.
 */
package com.lanbelor.acropolis.mobile.view.common

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import com.lanbelor.acropolis.mobile.R
import com.lanbelor.acropolis.mobile.StyleableAttrIds
import com.lanbelor.acropolis.mobile.ViewIds
import com.lanbelor.acropolis.mobile.model.data.ViewRanking
import kotlinx.android.extensions.LayoutContainer

class ViewRankingView : ConstraintLayout, LayoutContainer {
    /**
     * Pointing containerView at the view itself lets synthetic view lookups resolve children
     * inside this layout.
     */
    override val containerView: View? = this

    /**
     * This is the only constructor, so defStyle is always 0 here.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initView(attrs, 0)
    }

    private fun initView(attrs: AttributeSet?, defStyle: Int) {
        LayoutInflater.from(context).inflate(R.layout.widget_view_ranking, this, true)

        // Load attributes
        val a = context.obtainStyledAttributes(
                attrs, StyleableAttrIds.viewRankingViewAttrs, defStyle, 0)

        // Index 0 of the styleable array is the title; if it is unset, getString returns null and
        // the title shows no text.
        val title = a.getString(0)

        a.recycle()

        // Set the view title
        findViewById<TextView>(ViewIds.titleTextView).text = title

        // Starts in the empty state until real data arrives.
        setData(null)
    }

    fun setData(item: ViewRanking.Item?) {
        // INVISIBLE keeps the content's space reserved, so the card keeps its size while the empty
        // text shows.
        findViewById<Group>(ViewIds.contentGroup).visibility = if (item == null) View.INVISIBLE else View.VISIBLE
        findViewById<TextView>(ViewIds.emptyTextView).visibility = if (item == null) View.VISIBLE else View.GONE

        if (item == null) return

        findViewById<TextView>(ViewIds.rankingValueTextView).text = item.ranking.toString()
        findViewById<TextView>(ViewIds.totalRankerTextView).text = resources.getString(R.string.view_ranking_total_format, item.total)

        findViewById<ImageView>(ViewIds.gradePointImageView).run {
            val params = layoutParams as ConstraintLayout.LayoutParams
            // Horizontal bias slides the marker between its constraints: grade 1 sits at the
            // start, grade 2 in the middle, and any other grade, such as 3 or 0, at the end.
            params.horizontalBias = when (item.grade) {
                1 -> 0.0F
                2 -> 0.5F
                else -> 1.0F
            }

            // Reassigning the params makes the view request a new layout, so the bias change takes
            // effect.
            layoutParams = params
        }

        // One dot is activated for each of grades 1 to 3; a grade such as 4 puts the marker at the
        // end but activates no dot.
        findViewById<ImageView>(ViewIds.dot01ImageView).isActivated = item.grade == 1
        findViewById<ImageView>(ViewIds.dot03ImageView).isActivated = item.grade == 2
        findViewById<ImageView>(ViewIds.dot05ImageView).isActivated = item.grade == 3
    }
}
