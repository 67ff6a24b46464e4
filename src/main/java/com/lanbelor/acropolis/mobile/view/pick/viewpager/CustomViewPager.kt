package com.lanbelor.acropolis.mobile.view.pick.viewpager

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager
import com.rd.PageIndicatorView

/**
 * The pick carousel's pager. With a LoopPagerAdapter, item indexes are real ones (the pager adds
 * the extra end page), and landing on an extra end page moves to the real page it copies, so the
 * pages loop. An attached indicator follows the real page.
 */
class CustomViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs) {

    private var indicator: PageIndicatorView? = null

    private val loopListener = object : ViewPager.SimpleOnPageChangeListener() {
        override fun onPageSelected(position: Int) {
            val loop = adapter as? LoopPagerAdapter ?: return
            indicator?.setSelection(loop.getRealPosition(position))
        }

        override fun onPageScrollStateChanged(state: Int) {
            val loop = adapter as? LoopPagerAdapter ?: return
            if (state != SCROLL_STATE_IDLE || loop.getRealCount() <= 0) return
            val position = super@CustomViewPager.getCurrentItem()
            if (position == 0 || position == loop.count - 1) {
                super@CustomViewPager.setCurrentItem(loop.getRealPosition(position) + 1, false)
            }
        }
    }

    init {
        addOnPageChangeListener(loopListener)
    }

    fun attachIndicator(indicator: PageIndicatorView) {
        this.indicator = indicator
        val loop = adapter as? LoopPagerAdapter
        indicator.setSelection(if (loop != null) loop.getRealPosition(super.getCurrentItem()) else super.getCurrentItem())
    }

    override fun setCurrentItem(item: Int, smoothScroll: Boolean) {
        super.setCurrentItem(if (adapter is LoopPagerAdapter) item + 1 else item, smoothScroll)
    }

    override fun setCurrentItem(item: Int) {
        setCurrentItem(item, true)
    }

    /**
     * Drops the indicator, for a header whose list is going away.
     */
    fun reset() {
        indicator = null
    }
}
