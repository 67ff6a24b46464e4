/*
 * Shows one picked content item as a page: thumbnail, class name, title with keyword highlights,
 * hash tags and a profile view, plus a click action. create stores the content, its type, a
 * section index helper and a page ID in the arguments. onCreateView inflates the layout and
 * restores those values only when all four keys are present. onViewCreated then takes a hosting
 * MainActivity as the click listener and binds the content.
 */
package com.lanbelor.acropolis.mobile.pick

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.lanbelor.acropolis.mobile.GlideApp
import com.lanbelor.acropolis.mobile.R
import com.lanbelor.acropolis.mobile.ViewIds
import com.lanbelor.acropolis.mobile.extensions.highlight
import com.lanbelor.acropolis.mobile.extensions.placeholderColor
import com.lanbelor.acropolis.mobile.view.pick.helper.CustomIndexHelper
import com.lanbelor.acropolis.mobile.model.data.PickContent
import com.lanbelor.acropolis.mobile.util.DisplayUtils
import com.lanbelor.acropolis.mobile.view.common.ContentProfileView
import com.lanbelor.acropolis.mobile.view.common.hashtag.HashTagLayout
import com.lanbelor.acropolis.mobile.view.main.MainActivity
import jp.wasabeef.glide.transformations.ColorFilterTransformation

class PickContentFragment : Fragment() {
    private var sectionIndexHelper: CustomIndexHelper? = null
    private var pickContent: PickContent? = null
    private var pickContentType: PickPagerAdapter.PickContentType? = null
    private var clickListener: PickItemListener? = null
    private var splunkPageID: String? = null

    /**
     * Lazy because requireContext needs an attached fragment; it is first used while binding,
     * after the view exists. It crops to fill and overlays the black_40 color.
     */
    private val mThumbnailTransformation: MultiTransformation<Bitmap> by lazy {
        MultiTransformation(CenterCrop(), ColorFilterTransformation(ContextCompat.getColor(requireContext(), R.color.black_40)))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only a MainActivity host supplies a listener; under any other host the clicks below
        // reach no listener.
        if (activity is MainActivity) {
            clickListener = activity as MainActivity
        }
        // Non-null here only if onCreateView restored the content from the arguments.
        pickContent?.let {
            bindPickContent(it)
        }
    }

    private fun bindPickContent(pickContent: PickContent) {
        this.pickContent = pickContent
        // Every view lookup is null-safe, so a missing view or child just skips that part of
        // binding.
        view?.findViewById<ImageView>(ViewIds.thumbnailImageView)?.let { iv ->
            GlideApp.with(iv)
                .load(pickContent.thumbnailPath)
                .transform(mThumbnailTransformation)
                .placeholderColor(iv.context, DisplayUtils.INSTANCE.colorForContentId(pickContent.contentId))
                .into(iv)
        }
        view?.findViewById<TextView>(ViewIds.classNameTextView)?.setText(pickContent.classNameResId)
        view?.findViewById<TextView>(ViewIds.titleTextView)?.setText(pickContent.title)
        // Runs after the title text is set, so the highlight applies to the new text.
        pickContent.keywords?.let { keywords ->
            view?.findViewById<TextView>(ViewIds.titleTextView)?.highlight(keywords)
        }

        // Visibility is set in both branches: hidden for a null or empty list, shown and filled
        // otherwise.
        if (pickContent.hashTags.isNullOrEmpty()) {
            view?.findViewById<HashTagLayout>(ViewIds.hashTagLayout)?.let { v -> v.isVisible = false }
        } else {
            view?.findViewById<HashTagLayout>(ViewIds.hashTagLayout)?.let { v -> v.isVisible = true }
            view?.findViewById<HashTagLayout>(ViewIds.hashTagLayout)?.setHashTags(pickContent.hashTags)
        }

        view?.setOnClickListener {
            // The non-null page ID checked here is what the !! calls rely on. Each content type
            // goes to a different listener method, and any other type does nothing.
            if (null != sectionIndexHelper && null != splunkPageID) {
                when (pickContentType) {
                    PickPagerAdapter.PickContentType.OpenClass -> {
                        clickListener?.onMoreClick(pickContent.contentId, splunkPageID!!)
                    }
                    PickPagerAdapter.PickContentType.Knowledge -> {
                        clickListener?.onItemClick(pickContent.contentId, splunkPageID!!)
                    }
                    PickPagerAdapter.PickContentType.Talk -> {
                        clickListener?.onTagClick(pickContent.contentId, splunkPageID!!)
                    }
                    else -> {
                    }
                }
            }
        }

        // The profile view follows the same show-or-hide rule, based on whether display is set.
        if (pickContent.display == null) {
            view?.findViewById<ContentProfileView>(ViewIds.contentProfileView)?.let { v -> v.isVisible = false }
        } else {
            view?.findViewById<ContentProfileView>(ViewIds.contentProfileView)?.let { v -> v.isVisible = true }
            view?.findViewById<ContentProfileView>(ViewIds.contentProfileView)?.setDisplay(pickContent.display)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(R.layout.item_pick_content, container, false)
        val bundle = arguments
        // If any key is missing, every field stays null, so nothing is bound and clicks are
        // ignored.
        if (bundle != null && bundle.containsKey("section_helper")
            && bundle.containsKey("pick_content_o") && bundle.containsKey("splunk_page_id")
                && bundle.containsKey("pick_content_type")
        ) {
            sectionIndexHelper = bundle.getParcelable("section_helper")
            pickContent = bundle.getParcelable("pick_content_o")
            splunkPageID = bundle.getString("splunk_page_id")
            // The cast holds for values stored by create.
            pickContentType = bundle.getSerializable("pick_content_type") as PickPagerAdapter.PickContentType
        }
        return v
    }

    companion object {
        /**
         * Stores the inputs under the same keys that onCreateView reads back.
         */
        fun create(
            customIndexHelper: CustomIndexHelper,
            pickContent: PickContent,
            pickContentType: PickPagerAdapter.PickContentType,
            splunkPageID: String
        ): PickContentFragment {

            val fragment =
                PickContentFragment()
            val b = Bundle()
            b.putParcelable("section_helper", customIndexHelper)
            b.putParcelable("pick_content_o", pickContent)
            b.putSerializable("pick_content_type", pickContentType)
            b.putString("splunk_page_id", splunkPageID)

            fragment.arguments = b
            return fragment
        }
    }
}
