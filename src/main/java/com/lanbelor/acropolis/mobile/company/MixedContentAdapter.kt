/*
 * Adapts a paged list of mixed content items for a RecyclerView, optionally preceded by one pick
 * header row at adapter position 0. setResult decides whether the header shows. While it shows,
 * getItemCount adds one row and offsetForHeader subtracts one from each adapter position before an
 * item is read. Item lookups, click callbacks and updateKnowledgeState all go through that same
 * shift. The header holder is kept so reloadHeader can reset its pager.
 */
package com.lanbelor.acropolis.mobile.company

import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import com.lanbelor.acropolis.mobile.model.data.AcroContent
import com.lanbelor.acropolis.mobile.model.data.Knowledge
import com.lanbelor.acropolis.mobile.model.data.KnowledgeViewState
import com.lanbelor.acropolis.mobile.model.data.ListResult
import com.lanbelor.acropolis.mobile.model.data.OpenClass
import com.lanbelor.acropolis.mobile.model.data.OpenClassPreview
import com.lanbelor.acropolis.mobile.model.data.Talk
import com.lanbelor.acropolis.mobile.pick.PickHeaderHolder
import com.lanbelor.acropolis.mobile.view.common.BaseViewHolder as SyntheticViewHolder
import com.lanbelor.acropolis.mobile.view.common.LoadMoreAdapter
import com.lanbelor.acropolis.mobile.view.knowledge.KnowledgeViewHolder
import com.lanbelor.acropolis.mobile.view.openclass.OpenClassViewHolder
import com.lanbelor.acropolis.mobile.view.talk.holder.TalkItemViewHolder

open class MixedContentAdapter(
        private val fragmentManager: FragmentManager,
        private val mCompanyListHandler: CompanyItemListener,
        private val spanCount: Int = 1
) : LoadMoreAdapter<AcroContent>(mCompanyListHandler) {

    /**
     * True while row 0 is the header; it changes only through setHeaderShown, which also notifies
     * the adapter.
     */
    private var hasHeader = false
    /**
     * Set when the header holder is created; until then it is null and reloadHeader does nothing.
     */
    private var headerHolder: PickHeaderHolder<AcroContent>? = null

    /**
     * Header position 0 gives -1; other positions give 0 to 3 by classType, or -1 for any other
     * type. Every branch reads the item through offsetForHeader.
     */
    override fun getBaseItemViewType(position: Int): Int {
        return when (position) {
            0 -> {
                if (hasHeader) -1 else {
                    val item = getItem<AcroContent>(offsetForHeader(position))
                    when (item.classType) {
                        AcroContent.ClassType.OpenClass -> 0
                        AcroContent.ClassType.Knowledge -> 1
                        AcroContent.ClassType.Talk -> 2
                        AcroContent.ClassType.Notice -> 3
                        else -> -1
                    }
                }
            }
            1 -> {
                val item = getItem<AcroContent>(offsetForHeader(position))
                when (item.classType) {
                    AcroContent.ClassType.OpenClass -> 0
                    AcroContent.ClassType.Knowledge -> 1
                    AcroContent.ClassType.Talk -> 2
                    AcroContent.ClassType.Notice -> 3
                    else -> -1
                }
            }
            else -> {
                val item = getItem<AcroContent>(offsetForHeader(position))
                when (item.classType) {
                    AcroContent.ClassType.OpenClass -> 0
                    AcroContent.ClassType.Knowledge -> 1
                    AcroContent.ClassType.Talk -> 2
                    AcroContent.ClassType.Notice -> 3
                    else -> -1
                }
            }
        }
    }

    override fun onBindItem(holder: SyntheticViewHolder<AcroContent>, position: Int) {
        // A holder with layoutId -1 gets the pick lists instead of a list item; other holders get
        // the item at the shifted index but the raw adapter position.
        if (holder.layoutId == -1) {
            holder.onContentLoaded(pickContentList, pickHashTagList)
        } else {
            holder.bind(getItem(offsetForHeader(position)), position)
        }
    }

    override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): SyntheticViewHolder<AcroContent> {
        @Suppress("UNCHECKED_CAST") return (when (viewType) {
            -1 -> {
                PickHeaderHolder.Companion.create<AcroContent>(fragmentManager, parent, viewType, "10").also {
                    this.headerHolder = it
                }
            }
            0 -> {
                // Callbacks receive adapter positions, so each one shifts back past the header;
                // with the header shown, a tap at position 3 opens item 2.
                OpenClassViewHolder.create(parent, viewType, spanCount) {
                    val item = getItem(offsetForHeader(it)) as OpenClass
                    mCompanyListHandler.openOpenClass(OpenClassPreview(item.contentId, ""))
                }
            }
            1 -> { // knowledge
                KnowledgeViewHolder.create(parent, viewType, spanCount) { position ->
                    val item = getItem(offsetForHeader(position)) as Knowledge
                    mCompanyListHandler.openKnowledge(item)
                }
            }
            2 -> { // talk
                TalkItemViewHolder.companion.createComplex(parent, viewType, spanCount) {
                    val item = getItem(offsetForHeader(it)) as Talk
                    mCompanyListHandler.openTalk(item.contentId)
                }
            }
            else -> throw IllegalStateException("Must be implement view type holder. actual=$viewType")
        }) as SyntheticViewHolder<AcroContent>
    }

    /**
     * The header shows when either pick list is non-empty. Its insert or remove at position 0 is
     * signaled before the base adapter takes the new items.
     */
    override fun setResult(items: ListResult<AcroContent>) {
        setHeaderShown(!items.pickContentList.isNullOrEmpty() || !items.pickHashTagList.isNullOrEmpty())
        super.setResult(items)
    }

    fun reloadHeader() {
        this.headerHolder?.resetPager()
    }

    /**
     * With the header shown, 10 items give 11 rows.
     */
    override fun getItemCount(): Int {
        return if (hasHeader) {
            super.getItemCount() + 1
        } else {
            super.getItemCount()
        }
    }

    private fun offsetForHeader(adapterPosition: Int): Int {
        return if (hasHeader) {
            adapterPosition - 1
        } else {
            adapterPosition
        }
    }

    private fun setHeaderShown(showHeader: Boolean) {
        // Notifies only on a real change, so repeated results with the same header state send no
        // extra insert or remove.
        if (showHeader != hasHeader) {
            hasHeader = showHeader
            if (showHeader) {
                notifyItemInserted(0)
            } else {
                notifyItemRemoved(0)
            }
        }
    }

    /**
     * 지식 콘텐츠의 시청 상태를 반영하고 해당 항목을 갱신
     */
    fun updateKnowledgeState(state: KnowledgeViewState) {
        // If no item matches, indexOfFirst yields -1 and getOrNull(-1) gives null, so the method
        // returns without changing anything.
        val itemIndex = items.indexOfFirst { (it as? Knowledge)?.contentId == state.contentId }
        val knowledge = items.getOrNull(itemIndex) as? Knowledge ?: return
        knowledge.currentEduTime = state.currentEduTime
        knowledge.isFirstEnd = state.firstEndYn
        // Converts the item index back to a row: while the header shows, item 4 is row 5.
        notifyItemChanged(if (hasHeader) itemIndex + 1 else itemIndex)
    }
}
