/*
 * Adapts a paged list of mixed content items for a RecyclerView with no header row, so adapter
 * positions index the items directly. A view type is chosen from each item's classType, and
 * onCreateItemViewHolder builds the matching holder. Each holder's click callback reads the item
 * at the tapped position and passes it to the ContentListener.
 */
package com.lanbelor.acropolis.mobile.home

import android.view.ViewGroup
import com.lanbelor.acropolis.mobile.model.data.AcroContent
import com.lanbelor.acropolis.mobile.model.data.Knowledge
import com.lanbelor.acropolis.mobile.model.data.OpenClass
import com.lanbelor.acropolis.mobile.model.data.OpenClassPreview
import com.lanbelor.acropolis.mobile.model.data.Talk
import com.lanbelor.acropolis.mobile.view.common.BaseViewHolder as SyntheticViewHolder
import com.lanbelor.acropolis.mobile.view.common.LoadMoreAdapter
import com.lanbelor.acropolis.mobile.view.knowledge.KnowledgeViewHolder
import com.lanbelor.acropolis.mobile.view.openclass.OpenClassViewHolder
import com.lanbelor.acropolis.mobile.view.talk.holder.TalkItemViewHolder

open class HomeContentAdapter(private val mHomeListHandler: ContentListener, private val spanCount: Int) : LoadMoreAdapter<AcroContent>(mHomeListHandler) {
    /**
     * OpenClass, Knowledge, Talk and Notice map to 0 through 3; any other class type gives -1.
     */
    override fun getBaseItemViewType(position: Int): Int {
        return when (getItem<AcroContent>(position).classType) {
            AcroContent.ClassType.OpenClass -> 0
            AcroContent.ClassType.Knowledge -> 1
            AcroContent.ClassType.Talk -> 2
            AcroContent.ClassType.Notice -> 3
            else -> -1
        }
    }

    /**
     * Each holder gets the item at its own position, with no offset.
     */
    override fun onBindItem(holder: SyntheticViewHolder<AcroContent>, position: Int) {
        holder.bind(getItem(position), position)
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): SyntheticViewHolder<AcroContent> {
        // Each callback casts the item to the class that matches the view type its holder was
        // built for. An open class is passed on as a preview holding only its content ID and an
        // empty second value.
        @Suppress("UNCHECKED_CAST") return (when (viewType) {
            0 -> {
                OpenClassViewHolder.create(parent, viewType, spanCount) {
                    val item = getItem(it) as OpenClass
                    mHomeListHandler.showOpenClass(OpenClassPreview(item.contentId, ""))
                }
            }
            1 -> {
                KnowledgeViewHolder.create(parent, viewType, spanCount) { position ->
                    mHomeListHandler.showKnowledge(getItem(position) as Knowledge)
                }
            }
            2 -> {
                TalkItemViewHolder.companion.createComplex(parent, viewType, spanCount) {
                    val item = getItem(it) as Talk
                    mHomeListHandler.showContentId(item.contentId)
                }
            }
            else -> throw IllegalStateException("Must be implement view type holder. actual=$viewType")
        }) as SyntheticViewHolder<AcroContent>
    }
}
