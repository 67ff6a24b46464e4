/*
 * Shows a wrapping row of hashtag chips styled from XML attributes, optionally with a trailing
 * text input for adding tags and a ". . ." marker that cuts the row short when collapsing is on.
 * Tag strings live in hashTags in the same order as their chip views; addTag, setHashTags,
 * rebuildTags and the delete buttons change both together, and tag clicks map a child index back
 * to a list position. Collapsing inserts the marker at a given child index and forces the next
 * item onto a new line; setExpandedState, updateOverflow and hideOverflowView then move, show,
 * hide or remove it. Layout refreshes after a marker insert go through a main-thread handler.
 */
package com.lanbelor.acropolis.mobile.view.common.hashtag

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayout
import com.google.android.flexbox.JustifyContent
import com.lanbelor.acropolis.mobile.R
import com.lanbelor.acropolis.mobile.StyleableAttrIds
import com.lanbelor.acropolis.mobile.ViewIds
import com.lanbelor.acropolis.mobile.extensions.setBackgroundColorFromId
import com.lanbelor.acropolis.mobile.extensions.showKeyboard
import com.lanbelor.acropolis.mobile.extensions.showToast
import com.lanbelor.acropolis.mobile.util.DisplayUtils
import com.lanbelor.acropolis.mobile.view.search.SearchActivity

class HashTagLayout : FlexboxLayout {
    /**
     * Passing 0 as defStyleAttr makes readStyleAttributes fall back to the HashTagViewStyle style
     * for unset attributes.
     */
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Property initializers run before this body, so the lambdas, listeners and handler used
        // from here already exist.
        readStyleAttributes(context, attrs, defStyleAttr)
    }

    /**
     * Holds a pixel size, so it is applied with COMPLEX_UNIT_PX and not scaled again.
     */
    private var tagTextSize: Int = 0

    private var tagTextColor: Int = 0

    private var shadowColor: Int = 0
    private var showShadow: Boolean = true
    private var showDelete: Boolean = false
    private var addSpacing: Boolean = false
    private var clickable: Boolean = false
    private var editable: Boolean = true
    /**
     * The default of -1, like any value other than 0, 1 or 2, falls to the "A" branch of
     * tagClickAction.
     */
    private var searchType: Int = -1

    // The collapse state that the flexbox fork this layout was written for kept: the collapse
    // lines (-1 off), whether collapsing is on, and whether all tags are shown.
    private var collapseLines: Int = -1
    private var collapsible: Boolean = false
    private var allTagsShown: Boolean = true

    private var expandListener: HashTagExpandListener? = null

    private var clickListener: ((position: Int, hashTag: String) -> Unit)? = null

    /**
     * addTag rejects duplicates, but setHashTags copies its list as given.
     */
    private val hashTags: MutableList<String> = mutableListOf()
    val hashTagCount: Int
        get() = hashTags.size

    /**
     * The child index is shifted down by one when the marker sits before the tapped chip. For
     * example, with the marker inserted at child 3, tapping child 4 gives position 3, the fourth
     * tag. The range check drops taps on children that have no tag.
     */
    private val tagClickListener = View.OnClickListener {
        if (!clickable) return@OnClickListener
        var position = indexOfChild(it)
        overflowView?.let { view ->
            val overflowIndex = indexOfChild(view)
            val tagIndex = indexOfChild(it)
            if (overflowIndex != -1 && overflowIndex < tagIndex) {
                position--
            }
        }
        if (position in 0..hashTags.size - 1) {
            clickListener?.invoke(position, hashTags[position])
        }
    }

    /**
     * Inflates one chip for a tag and appends it as a child; it does not touch hashTags, so
     * callers keep the list in step.
     */
    private val addTagAction: (String) -> Unit = { tag ->
        val tagView: View = when {
            collapsible -> LayoutInflater.from(context).inflate(
                R.layout.item_hash_tag_read_only_plus_margin, this, false
            )
            else -> LayoutInflater.from(context).inflate(R.layout.item_hash_tag_read_only, this, false)
        }
        val tagViewLayoutMargin = DisplayUtils.INSTANCE.dpToPx(6, tagView.context)
        tagView.setOnClickListener(tagClickListener)

        val tagTextView = tagView.findViewById<TextView>(ViewIds.hashTagTextView)
        if (addSpacing) {
            tagTextView.setPadding(0, tagViewLayoutMargin, 0, tagViewLayoutMargin)
        }
        tagTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tagTextSize.toFloat())
        tagTextView.setTextColor(tagTextColor)
        if (showShadow) {
            // Collapsible rows use the lighter 0.8 shadow radius, the same one the overflow marker
            // uses.
            tagTextView.setShadowLayer(if (collapsible) 0.8f else 1.5f, 1.0f, 1.0f, shadowColor)
        }
        tagTextView.text = if (collapsible) tag else (if (tag.isEmpty()) "" else tagTextView.resources.getString(
            R.string.hash_tag_format, tag))

        val tagDeleteButton = tagView.findViewById<ImageButton>(ViewIds.hashTagDeleteImageButton)
        tagDeleteButton.visibility = if (showDelete) View.VISIBLE else View.GONE
        tagDeleteButton.setOnClickListener {
            // Removal is by value, so it finds the right entry when tags are unique.
            hashTags.remove(tag)
            removeView(tagView)
        }

        addView(tagView, if (addSpacing) {
            // With spacing on, the input field is the last child, so new chips go just before it
            // and it stays at the end.
            childCount - 1
        } else {
            -1
        })
    }

    /**
     * The marker view is kept after removal and reused, so it is inflated at most once per layout.
     */
    private var overflowView: View? = null
    /**
     * The child index where the marker was last inserted, reused when updateOverflow is called
     * without a count.
     */
    private var overflowIndex: Int? = null
    /**
     * Inserts the marker at the given child index, unless it is already attached, and marks the
     * item it pushes right to wrap onto a new line.
     */
    private val overflowAction = fun(index: Int) {
        if (!collapsible) {
            return
        }
        overflowView?.let { _ ->
        } ?: run {
            val tagView: View = LayoutInflater.from(context).inflate(R.layout.item_hash_tag_read_only,
                this,
                false
            )
            val tagTextView = tagView.findViewById<TextView>(ViewIds.hashTagTextView)
            tagTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tagTextSize.toFloat())
            tagTextView.setTextColor(tagTextColor)
            if (showShadow) {
                tagTextView.setShadowLayer(0.8f, 1.0f, 1.0f, shadowColor)
            }
            tagTextView.text = ". . ."
            val tagDeleteButton = tagView.findViewById<ImageButton>(ViewIds.hashTagDeleteImageButton)
            tagDeleteButton.visibility = View.GONE
            overflowView = tagView
        }
        if (indexOfChild(overflowView) == -1) {
            this.overflowIndex = index
            // getFlexItemAt is called with this index before the insert shifts that child one slot right.
            // hideOverflowView and updateOverflow later use the marker's index plus one to reach
            // the same slot.
            val v = getFlexItemAt(index)
            addView(overflowView, index)
            (v.layoutParams as FlexboxLayout.LayoutParams).apply {
                isWrapBefore = true
                v.layoutParams = this
            }
            // Clearing pending messages first means several inserts in quick succession lead to
            // one delayed requestLayout.
            refreshHandler.removeMessages(REFRESH_LAYOUT_MSG)
            refreshHandler.sendEmptyMessageDelayed(REFRESH_LAYOUT_MSG, 10)
            // The listener receives true each time the marker is inserted.
            expandListener?.onExpandChanged(true)
        }
    }

    /**
     * Bound to the main looper, so requestLayout runs on the UI thread wherever the message is
     * sent from.
     */
    private val refreshHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (msg.what == REFRESH_LAYOUT_MSG) {
                requestLayout()
            }
        }
    }

    /**
     * Default tap action: maps searchType 0, 1 and 2 to "O", "K" and "T", anything else to "A",
     * and opens a search for the tapped tag.
     */
    private val tagClickAction = fun(position: Int, hashTag: String) {
        val type = when (searchType) {
            0 -> "O"
            1 -> "K"
            2 -> "T"
            else -> "A"
        }
        val intent = SearchActivity.createIntent(context, hashTag, type)
        context.startActivity(intent)
    }

    /**
     * Only layouts with spacing on get the padded background, divider and the growing EditText;
     * without it this does nothing.
     */
    private fun addInputField() {
        if (addSpacing) {
            val paddingVertical = DisplayUtils.INSTANCE.dpToPx(6, context)
            setPadding(0, paddingVertical, 0, paddingVertical)
            setDividerDrawable(
                ContextCompat.getDrawable(context, R.drawable.divider_hash_tag_space_default)
            )
            setShowDivider(FlexboxLayout.SHOW_DIVIDER_MIDDLE)
            setBackgroundResource(R.drawable.background_hash_tag_edit)
            val input = EditText(ContextThemeWrapper(context, R.style.HashTagEditText)).apply {
                layoutParams = FlexboxLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    flexGrow = 1.0f
                }
                setBackgroundColorFromId(R.color.transparent)
                setHint(R.string.tag_input_hint)

                if (editable)
                    showKeyboard()
            }
            HashTagInputWatcher.Companion.attach(input).setTextListener {
                // Tags typed into the field are accepted while fewer than 10 exist; addTag called
                // directly has no such limit.
                if (hashTagCount < 10) {
                    addTag(it)
                } else {
                    context.showToast(R.string.tag_input_can_be_up_to_10)
                }
            }
            addView(input)
        }
    }

    /**
     * Undoes the wrap flag on the item after the marker, then detaches the marker when remove is
     * true or hides it with GONE so its slot is kept.
     */
    private fun hideOverflowView(remove: Boolean) {
        overflowView?.let {
            if (indexOfChild(it) == -1) {
                return@let
            }
            // The item that overflowAction flagged sits one slot after the marker.
            val overflowIndex = indexOfChild(overflowView) + 1
            if (overflowIndex == -1 || overflowIndex <= 0) {
                return
            }
            val v = getFlexItemAt(overflowIndex)
            (v.layoutParams as FlexboxLayout.LayoutParams).apply {
                isWrapBefore = false
                v.layoutParams = this
            }
            if (remove) {
                removeView(overflowView)
            } else {
                overflowView?.let {
                    it.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Duplicates are ignored, so adding the same tag twice leaves one chip.
     */
    fun addTag(tag: String) {
        if (hashTags.contains(tag)) return
        hashTags.add(tag)
        addTagAction(tag)
    }

    /**
     * Returns the backing list itself, so the caller sees later additions and removals.
     */
    fun getHashTags(): List<String> = hashTags

    fun setHashTagExpandListener(listener: HashTagExpandListener) {
        expandListener = listener
    }

    fun setOnHashTagClickListener(listener: (Int, String) -> Unit) {
        clickListener = listener
    }

    private fun readStyleAttributes(
        context: Context, attrs: AttributeSet?, defStyleAttr: Int
    ) {
        val typedArr = context.obtainStyledAttributes(
            attrs, StyleableAttrIds.hashTagLayout, defStyleAttr, R.style.HashTagViewStyle
        )
        // The numeric indices read positions in the StyleableAttrIds.hashTagLayout array.
        tagTextSize = typedArr.getDimensionPixelSize(9, 0)
        tagTextColor = typedArr.getColor(8, 0)
        shadowColor = typedArr.getColor(6, 0)
        showShadow = typedArr.getBoolean(7, true)
        showDelete = typedArr.getBoolean(1, false)
        addSpacing = typedArr.getBoolean(3, false)
        editable = typedArr.getBoolean(2, true)
        // Clicks default to off when spacing is on and on otherwise, unless the attribute says
        // differently.
        clickable = typedArr.getBoolean(5, !addSpacing)
        searchType = typedArr.getInt(0, -1)
        // Inherited state: collapseLines is the collapse setting (-1 when disabled),
        // collapsible enables the overflow marker, allTagsShown is set while all tags are shown
        collapseLines = typedArr.getInt(4, -1)
        // These must be set before setHashTags and addInputField below, because addTagAction and
        // overflowAction branch on collapsible.
        collapsible = collapseLines != -1
        allTagsShown = !collapsible
        typedArr.recycle()

        flexWrap = FlexWrap.WRAP

        // Sample tags appear only in the layout editor preview.
        if (isInEditMode) {
            setHashTags(listOf("예시회사", "예시태그"))
        }

        addInputField()
        // Installs the search action as the default; a later setOnHashTagClickListener call
        // replaces it.
        setOnHashTagClickListener(tagClickAction)
    }

    /**
     * Re-collapses at totalCount while collapsed; while all tags are shown it detaches the marker.
     */
    fun z(totalCount: Int) {
        if (!allTagsShown) {
            setExpandedState(expanded = false, totalCount)
        } else {
            hideOverflowView(remove = true)
        }
    }

    /**
     * Expanding spreads the chips with SPACE_AROUND and hides the marker in place; collapsing
     * packs them to the start and places or restores it through updateOverflow.
     */
    fun setExpandedState(expanded: Boolean, totalCount: Int?) {
        if (!collapsible) {
            return
        }
        // All of this is a no-op unless collapsible is set.
        if (expanded) {
            allTagsShown = true
            justifyContent = JustifyContent.SPACE_AROUND
            hideOverflowView(remove = false)
        } else {
            allTagsShown = false
            justifyContent = JustifyContent.FLEX_START
            updateOverflow(totalCount)
        }
    }

    /**
     * Places the marker for a collapse. If it exists but is detached, it goes in at totalCount or,
     * with no count, the stored index. If attached and totalCount is missing, negative or not
     * smaller than the stored index, it is shown again in place; a smaller count moves it, so
     * stored 5 and count 3 removes it and reinserts at 3.
     */
    private fun updateOverflow(totalCount: Int?) {
        overflowView?.let { view ->
            if (indexOfChild(view) == -1) {
                totalCount ?: run {
                    overflowIndex?.let {
                        overflowAction(it)
                    }
                    return@let
                }
                overflowAction(totalCount)
                return
            }
            if (totalCount == null || overflowIndex == null || totalCount < 0 || totalCount >= overflowIndex!!) {
                val overflowIndex = indexOfChild(overflowView) + 1
                if (overflowIndex == -1 || overflowIndex <= 0) {
                    return
                }
                val v = getFlexItemAt(overflowIndex)
                (v.layoutParams as FlexboxLayout.LayoutParams).apply {
                    isWrapBefore = true
                    v.layoutParams = this
                }
                overflowView?.visibility = View.VISIBLE
            } else {
                hideOverflowView(remove = true)
                overflowAction(totalCount)
                return
            }
        } ?: run {
            // With no marker yet, a given count wins over the stored index; with neither, nothing
            // happens.
            totalCount?.let(overflowAction) ?: overflowIndex?.let(overflowAction)
        }
    }

    /**
     * Leaves one empty tag, which addTagAction shows as a blank chip.
     */
    fun resetTags() {
        hashTags.clear()
        hashTags.add("")
        rebuildTags()
    }

    fun setHashTags(tags: List<String>?) {
        hashTags.clear()
        tags?.let { hashTags.addAll(it) }
        rebuildTags()
    }

    /**
     * removeAllViews also detaches the marker and the old input; a new input field is built before
     * the chips so that, with spacing on, the chips are inserted ahead of it.
     */
    fun rebuildTags() {
        removeAllViews()
        addInputField()
        hashTags.forEach { tag ->
            addTagAction(tag)
        }
    }

    /**
     * Notified with true when the marker is inserted at a collapse point.
     */
    interface HashTagExpandListener {
        fun onExpandChanged(expanded: Boolean)
    }

    companion object {
        /**
         * Message code the refresh handler reacts to; other codes are ignored.
         */
        private const val REFRESH_LAYOUT_MSG = 1001
    }
}
