/*
 * Binds a Knowledge item into a list or grid card. The companion factory inflates one of two
 * layouts by viewType and sends row clicks to the adapter position. init fixes the card's two
 * thumbnail aspect ratios for that viewType. bind then fills the category, thumbnail, title,
 * hashtags, progress and profile row. Because holders are recycled, bind sets visibility both ways
 * for Video, CardNews and Pdf, so a view hidden for one item shows again for the next.
 */
package com.lanbelor.acropolis.mobile.view.knowledge

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.os.ConfigurationCompat
import androidx.core.view.isVisible
import com.lanbelor.acropolis.mobile.GlideApp
import com.lanbelor.acropolis.mobile.R
import com.lanbelor.acropolis.mobile.extensions.highlight
import com.lanbelor.acropolis.mobile.extensions.placeholderColor
import com.lanbelor.acropolis.mobile.model.data.AcroContentDisplay
import com.lanbelor.acropolis.mobile.model.data.Knowledge
import com.lanbelor.acropolis.mobile.util.DisplayUtils
import com.lanbelor.acropolis.mobile.util.DateFormats
import com.lanbelor.acropolis.mobile.view.common.BaseViewHolder
import com.lanbelor.acropolis.mobile.view.common.ContentProfileView
import com.lanbelor.acropolis.mobile.view.common.UserProfileView
import com.lanbelor.acropolis.mobile.view.common.hashtag.HashTagLayout
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import android.graphics.Bitmap
import jp.wasabeef.glide.transformations.ColorFilterTransformation

/**
 * viewType (1 for the list layout, anything else for the grid) drives layout and ratios here,
 * while itemViewType is only handed to BaseViewHolder.
 */
class KnowledgeViewHolder(containerView: View, itemViewType: Int, private val viewType: Int) : BaseViewHolder<Knowledge>(containerView, itemViewType) {

    /**
     * ConstraintLayout width:height ratio string, used only for CardNews and Pdf cards when
     * viewType is not 1.
     */
    private val primaryRatio : String

    /**
     * Ratio used by every Video card and by CardNews and Pdf cards when viewType is 1.
     */
    private val secondaryRatio : String

    init {
        // Hidden once per holder in both layouts; the safe call tolerates a layout without this
        // view.
        containerView.findViewById<UserProfileView>(R.id.userProfileView)?.visibility = View.GONE

        when(viewType){
            1 -> {
                // Setting min and max lines to 3 gives every list row the same description height,
                // whatever the text length.
                containerView.findViewById<TextView>(R.id.descriptionTextView)?.maxLines = 3
                containerView.findViewById<TextView>(R.id.descriptionTextView)?.minLines = 3
                primaryRatio = "14:9"
                secondaryRatio = "16:7"
            }else -> {
                primaryRatio = "159:156"
                secondaryRatio = "159:96"
            }
        }

    }

    /**
     * Built once per holder and reused on each bind; CenterCrop runs first so the image fills the
     * view, and then the black_40 color filter is laid over it.
     */
    private val thumbnailTransform = MultiTransformation<Bitmap>(CenterCrop(), ColorFilterTransformation(ContextCompat.getColor(itemView.context, R.color.black_40)))

    override fun bind(item: Knowledge, position: Int) {

        // Color used to fill the thumbnail slot while the image loads, chosen from the item's
        // contentId.
        val placeHolderColor = DisplayUtils.INSTANCE.colorForContentId(item.contentId)

        containerView.findViewById<TextView>(R.id.categoryTextView)?.run{
            setText(
                item.subjclass?.run{
                    // A null subjclass or any unmatched code falls back to knowledge_label, so the
                    // K008000000 branch gives the same result as else.
                    when(this){
                        "K005000000" -> R.string.teacher_label
                        "K007000000" -> R.string.sunergos_label
                        "K010000000" -> R.string.core_value_label
                        "K008000000" -> R.string.knowledge_label
                        else -> R.string.knowledge_label
                    }

                }?: R.string.knowledge_label
            )
        }

        // Each content type picks the thumbnail ratio; other types keep the current one
        when(item.contentType){
            Knowledge.ContentType.Video -> {
                containerView.findViewById<TextView>(R.id.descriptionTextView)?.visibility = View.VISIBLE

                containerView.findViewById<TextView>(R.id.playTimeTextView)?.run{
                    visibility = View.VISIBLE
                    // Finished items show the completed label instead of the formatted
                    // totalEduTime.
                    if(item.isFirstEnd){
                        setText(R.string.view_completed)
                    }else {
                        setText(DateFormats.INSTANCE.formatDuration(item.totalEduTime))
                    }
                }
                containerView.findViewById<ProgressBar>(R.id.playedTimeProgressBar)?.apply {
                    visibility = View.VISIBLE
                }

                secondaryRatio
            }

            Knowledge.ContentType.CardNews, Knowledge.ContentType.Pdf -> {
                containerView.findViewById<TextView>(R.id.descriptionTextView)?.visibility = View.GONE
                containerView.findViewById<TextView>(R.id.playTimeTextView)?.run{
                    // The play-time row appears only to carry the completed label, since these
                    // types have no duration.
                    visibility = if(item.isFirstEnd) View.VISIBLE else View.GONE
                    if(item.isFirstEnd){
                        setText(R.string.view_completed)
                    }
                }
                containerView.findViewById<ProgressBar>(R.id.playedTimeProgressBar)?.apply {
                    visibility = View.GONE
                }

                // For example, a Pdf in the grid gets 159:156, while the same Pdf in the list gets
                // 16:7.
                when(viewType){
                    1 -> secondaryRatio
                    else -> primaryRatio
                }
            } else -> null
        }?. let{ ratio ->
            containerView.findViewById<ImageView>(R.id.thumbnailImageView).run {
                (layoutParams as ConstraintLayout.LayoutParams)
                    .apply {
                    // The existing layout params object is changed in place.
                    dimensionRatio = ratio
                }
            }

        }

        // Glide is tied to this view, so loading into it also replaces any request left from the
        // item the holder showed before.
        containerView.findViewById<ImageView>(R.id.thumbnailImageView).run {
            GlideApp.with(this)
                .load(item.thumbnailPath)
                .transform(thumbnailTransform)
                .placeholderColor(context ,  placeHolderColor)
                .into(this)
        }

        containerView.findViewById<TextView>(R.id.titleTextView).run {
            // The first locale of the current configuration picks the title's language.
            val locale = ConfigurationCompat.getLocales(itemView.resources.configuration)[0]

            setText(item.title(locale))

            item.keywords?.let {
                // Highlighting runs after setText, so the keywords are marked on the new title.
                highlight(it)
            }
        }

        item.hashTags.let {
            // A null or empty list hides the layout, so tags from a recycled item do not linger.
            if(it.isNullOrEmpty())
                containerView.findViewById<HashTagLayout>(R.id.hashTagLayout)?.run {
                    isVisible = false
                }
            else
                containerView.findViewById<HashTagLayout>(R.id.hashTagLayout)?.run{
                    isVisible = true
                    setHashTags(item.hashTags)
                }
        }

        item.run{
            if(totalEduTime > 0){
                containerView.findViewById<ProgressBar>(R.id.playedTimeProgressBar)?.apply {
                    // The multiply comes before the divide, so precision holds. For example,
                    // currentEduTime 30, max 100 and totalEduTime 120 give 3000 / 120 = 25. The >
                    // 0 guard avoids dividing by zero.
                    progress = (currentEduTime * max / totalEduTime).toInt()
                }
            } else {
                containerView.findViewById<ProgressBar>(R.id.playedTimeProgressBar)?.progress = 0
            }

            containerView.findViewById<TextView>(R.id.descriptionTextView)?.run {
                val locale = ConfigurationCompat.getLocales(itemView.resources.configuration)[0]
                setText(descriptionForList(locale))
            }

            containerView.findViewById<ContentProfileView>(R.id.contentProfileView)?.run {
                // The date comes from dotDateFormat, and the view and like counts are passed as
                // they stand.
                setDisplay(AcroContentDisplay(null
                    , DateFormats.INSTANCE.dotDateFormat().format(createDate)
                    , viewCount , goodCount, null, 23 ))
            }
        }

    }

    companion object {
        @JvmOverloads fun create(parent: ViewGroup, itemViewType: Int, viewType: Int = 1, itemClickAction: (Int) -> Unit = {}) =
            KnowledgeViewHolder(
                LayoutInflater.from(parent.context).inflate(if(viewType != 1) R.layout.item_acro_grid else R.layout.item_acro, parent, false)
                , itemViewType
                , viewType
            ).apply {
                itemView.setOnClickListener {
                    itemClickAction(adapterPosition)
                }
            }
    }
}
