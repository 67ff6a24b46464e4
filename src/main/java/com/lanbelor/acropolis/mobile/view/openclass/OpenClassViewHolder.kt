/*
 * Binds one open class into a row of a mixed list. create picks item_acro for viewType 1 and
 * item_acro_grid otherwise. bind fills the row's views by id, and views looked up with ?. are
 * skipped when the inflated layout has no such id. A tap passes the holder's adapter position to
 * the click action given to create.
 */
package com.lanbelor.acropolis.mobile.view.openclass

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import com.lanbelor.acropolis.mobile.GlideApp
import com.lanbelor.acropolis.mobile.R
import com.lanbelor.acropolis.mobile.extensions.highlight
import com.lanbelor.acropolis.mobile.extensions.loadDrawableWithBaseUrl
import com.lanbelor.acropolis.mobile.extensions.placeholderColor
import com.lanbelor.acropolis.mobile.model.data.AcroContent
import com.lanbelor.acropolis.mobile.model.data.AcroContentDisplay
import com.lanbelor.acropolis.mobile.model.data.OpenClass
import com.lanbelor.acropolis.mobile.util.DateFormats
import com.lanbelor.acropolis.mobile.util.DisplayUtils
import com.lanbelor.acropolis.mobile.view.common.BaseViewHolder
import com.lanbelor.acropolis.mobile.view.common.ContentProfileView
import com.lanbelor.acropolis.mobile.view.common.UserProfileView
import com.lanbelor.acropolis.mobile.view.common.hashtag.HashTagLayout

/**
 * An open class row of the mixed lists: thumbnail, label, title, tags, its author and counts.
 * viewType 1 is the list layout, any other value the grid one, as for KnowledgeViewHolder.
 */
class OpenClassViewHolder(containerView: View, itemViewType: Int) : BaseViewHolder<AcroContent>(containerView, itemViewType) {

    override fun bind(item: AcroContent, position: Int) {
        // The cast throws for any item that is not an OpenClass, so the adapter must send only
        // open classes to this holder.
        val openClass = item as OpenClass
        containerView.findViewById<TextView>(R.id.categoryTextView)?.setText(R.string.openclass_label)

        // The placeholder colour comes from the content id, so a row keeps the same colour while
        // its image loads.
        containerView.findViewById<ImageView>(R.id.thumbnailImageView).run {
            GlideApp.with(this)
                .loadDrawableWithBaseUrl(openClass.resolvedThumbnailPath)
                .placeholderColor(context, DisplayUtils.INSTANCE.colorForContentId(openClass.contentId))
                .into(this)
        }

        containerView.findViewById<TextView>(R.id.titleTextView).run {
            text = openClass.title
            // The highlight is applied after the title is set, and only when the class has search
            // keywords.
            openClass.keywords?.let { highlight(it) }
        }
        containerView.findViewById<TextView>(R.id.descriptionTextView)?.text = openClass.descriptionForWrite

        containerView.findViewById<HashTagLayout>(R.id.hashTagLayout)?.run {
            // The tag layout is hidden when the class has no tags.
            isVisible = openClass.hashTags.isNotEmpty()
            setHashTags(openClass.hashTags)
        }

        containerView.findViewById<UserProfileView>(R.id.userProfileView)?.bindMember(openClass.display, false)

        // The creation date is formatted with the dotted date format and shown with the view and
        // good counts.
        containerView.findViewById<ContentProfileView>(R.id.contentProfileView)?.setDisplay(
            AcroContentDisplay(null, DateFormats.INSTANCE.dotDateFormat().format(openClass.createDate),
                openClass.viewCount, openClass.goodCount, null, 23))
    }

    companion object {
        /**
         * itemViewType is kept by the holder, while viewType picks the layout. Both the layout and
         * the click action have defaults.
         */
        fun create(parent: ViewGroup, itemViewType: Int, viewType: Int = 1, itemClickAction: (Int) -> Unit = {}) =
            OpenClassViewHolder(
                LayoutInflater.from(parent.context).inflate(if (viewType != 1) R.layout.item_acro_grid else R.layout.item_acro, parent, false),
                itemViewType
            ).apply {
                itemView.setOnClickListener {
                    // The position is read at tap time. It can be RecyclerView.NO_POSITION while
                    // the row is being removed.
                    itemClickAction(adapterPosition)
                }
            }
    }
}
