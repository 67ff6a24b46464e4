/*
 * Shows a content item's author and statistics in one of several row layouts that the view
 * inflates into itself. The constructor reads a layout-type attribute and picks the layout.
 * setDisplay then fills the child views and hides the author block when there is no nickname. It
 * also rewrites the bottom margin, so the view must already have layout params. Clicking the
 * nickname passes the item's member data to MyPageNavigator, which works only when the view's
 * context is a FragmentActivity.
 */
package com.lanbelor.acropolis.mobile.view.common

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.core.view.isVisible
import com.lanbelor.acropolis.mobile.GlideApp
import com.lanbelor.acropolis.mobile.R
import com.lanbelor.acropolis.mobile.StyleableAttrIds
import com.lanbelor.acropolis.mobile.ViewIds
import com.lanbelor.acropolis.mobile.model.data.AcroContentDisplay
import com.lanbelor.acropolis.mobile.util.DisplayUtils
import com.lanbelor.acropolis.mobile.extensions.loadDrawableWithBaseUrl
import com.lanbelor.acropolis.mobile.extensions.toNumberFormatString
import com.lanbelor.acropolis.mobile.view.mypage.MyPageNavigator

class ContentProfileView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Holds the last item passed to setDisplay; the nickname listener captures its own item
     * reference instead of reading this field.
     */
    private var display: AcroContentDisplay? = null

    init {
        context.obtainStyledAttributes(attrs, StyleableAttrIds.contentProfileViewAttrs, defStyleAttr, 0).apply {
            // layout type attribute, defaults to 1
            val type = getInt(3, 1)
            val view = LayoutInflater.from(context)

            // Type values 2 to 9 select item_member_2 to item_member_9; any other value, including
            // the default 1 when the attribute is absent, falls back to item_member_1.
            when (type) {
                2 -> view.inflate(R.layout.item_member_2, this@ContentProfileView, true)
                3 -> view.inflate(R.layout.item_member_3, this@ContentProfileView, true)
                4 -> view.inflate(R.layout.item_member_4, this@ContentProfileView, true)
                5 -> view.inflate(R.layout.item_member_5, this@ContentProfileView, true)
                6 -> view.inflate(R.layout.item_member_6, this@ContentProfileView, true)
                7 -> view.inflate(R.layout.item_member_7, this@ContentProfileView, true)
                8 -> view.inflate(R.layout.item_member_8, this@ContentProfileView, true)
                9 -> view.inflate(R.layout.item_member_9, this@ContentProfileView, true)
                else -> view.inflate(R.layout.item_member_1, this@ContentProfileView, true)
            }
            // Returns the TypedArray to the framework; no getter may be called on it after this.
            recycle()
        }
    }

    fun setDisplay(display: AcroContentDisplay) {
        this.display = display

        // A null nickname hides the author views and divider; the ?. lookups let one setDisplay
        // serve layouts that lack a given view.
        when (display.writerNickName) {
            null -> {
                findViewById<TextView>(ViewIds.writerNickNameTextView)?.run { isVisible = false }
                findViewById<ImageView>(ViewIds.profileImageView)?.run { isVisible = false }
                findViewById<ImageView>(ViewIds.honorableImageView)?.run { isVisible = false }
                findViewById<ImageView>(ViewIds.dividerImageView1).visibility = View.GONE
            }
            else -> {
                findViewById<TextView>(ViewIds.writerNickNameTextView)?.run {
                    visibility = View.VISIBLE
                    text = display.writerNickName
                    // A fresh listener is attached on every bind, so a reused view always opens
                    // the member of the most recent display.
                    setOnClickListener(WriterClickListener(this, display))
                }

                findViewById<ImageView>(ViewIds.profileImageView)?.run {
                    visibility = View.VISIBLE

                    // Loads the profile picture through the base-URL extension, shows
                    // main_info_noimg until it arrives and crops the result into a circle.
                    GlideApp.with(this)
                            .loadDrawableWithBaseUrl(display.memberDisplay?.profilePath)
                            .placeholder(R.drawable.main_info_noimg)
                            .circleCrop()
                            .into(this)
                }

                findViewById<ImageView>(ViewIds.honorableImageView)?.run {
                    // Only an explicit true shows the badge; false or a missing memberDisplay
                    // hides it.
                    visibility = if (display.memberDisplay?.isHonorable == true) View.VISIBLE else View.GONE
                }

                findViewById<ImageView>(ViewIds.dividerImageView1).visibility = View.VISIBLE
            }
        }

        // 하단 마진값 적용
        val layoutParams = layoutParams as ConstraintLayout.LayoutParams
        // The cast assumes the parent supplies ConstraintLayout.LayoutParams; marginBottom is
        // given in dp and converted with dpToPx before use.
        layoutParams.bottomMargin = DisplayUtils.INSTANCE.dpToPx(display.marginBottom, context)

        // 제작일 표시
        findViewById<TextView>(ViewIds.dateTextView).text = display.dateText

        // 조회 수 나타냄
        findViewById<TextView>(ViewIds.viewCountTextView).text = display.viewCountText.toNumberFormatString()

        // 좋아요 수 나타냄
        findViewById<TextView>(ViewIds.favoriteCountTextView).text = display.favoriteCountText.toNumberFormatString()
    }

    private class WriterClickListener(
            private val view: TextView,
            private val display: AcroContentDisplay
    ) : OnClickListener {
        /**
         * Uses the captured TextView's context rather than the click argument, and does nothing if
         * that context is not a FragmentActivity or the item has no member data.
         */
        override fun onClick(view: View?) {
            val context = this.view.context ?: return
            val fragmentManager = (context as? FragmentActivity)?.supportFragmentManager ?: return
            val member = display.memberDisplay ?: return

            MyPageNavigator.FACTORY.show(fragmentManager, member)
        }
    }
}
