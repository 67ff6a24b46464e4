/*
 * Lists attachment file names for either idea attachments or comment resources, using one row
 * layout with view type 1. A row click reads the holder's current adapter position and passes the
 * item to the listener. If the listener is an IdeasView it gets openAttachment; if it is a
 * ResourceListener it gets onResourceClick.
 */
package com.lanbelor.acropolis.mobile.view.ideas

import android.view.ViewGroup
import android.widget.TextView
import com.lanbelor.acropolis.mobile.R
import com.lanbelor.acropolis.mobile.ViewIds
import com.lanbelor.acropolis.mobile.model.data.Comment
import com.lanbelor.acropolis.mobile.model.data.Ideas
import com.lanbelor.acropolis.mobile.view.common.BaseViewHolder
import com.lanbelor.acropolis.mobile.view.common.LoadMoreAdapter
import com.lanbelor.acropolis.mobile.view.talk.listener.ResourceListener

class AttachmentAdapter<T>(private val listener: LoadMoreAdapter.LoadMoreListener) : LoadMoreAdapter<T>() {
    /**
     * Every row reports type 1, so onCreateItemViewHolder only ever takes its first branch and
     * never throws.
     */
    override fun getBaseItemViewType(position: Int): Int =
            1

    override fun onBindItem(holder: BaseViewHolder<T>, position: Int) {
        if (holder.getLayoutId() == 1) {
            val attachment = items[position] as? Ideas.Attachment
            // The item is tried first as Ideas.Attachment, then as Comment.Resource. If it is
            // neither, the name is null and the text view is left blank.
            val attachmentName = attachment?.fileName ?: (items[position] as? Comment.Resource)?.fileName

            holder.containerView.findViewById<TextView>(ViewIds.attachFileNameTextView).text = attachmentName
        }
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<T> {
        return when (viewType) {
            1 -> {
                BaseViewHolder.Companion.create<T>(R.layout.item_comment_attach, parent, viewType, null).also {
                    // The casts are unchecked. An IdeasView listener needs every item to be an
                    // Ideas.Attachment, and a ResourceListener needs every item to be a
                    // Comment.Resource, or the click throws ClassCastException.
                    it.containerView.setOnClickListener { _ ->
                        val position = it.adapterPosition
                        // The adapter position is negative when the holder is not bound to a
                        // current item, for example during a removal. Returning early avoids an
                        // invalid list index.
                        if (position < 0) return@setOnClickListener
                        (listener as? IdeasView)?.openAttachment(items[position] as Ideas.Attachment)

                        (listener as? ResourceListener)?.onResourceClick(items[position] as Comment.Resource)
                    }
                }
            }
            else -> throw IllegalStateException("Must be implement view type holder. actual=$viewType")
        }
    }

}
