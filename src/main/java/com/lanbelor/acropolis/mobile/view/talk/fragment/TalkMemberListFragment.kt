/*
 * Lists a talk's members in a dialog. newInstance stores the talk's id in the arguments, and
 * onCreate reads it back as contentId. fetchMembers is the single path to
 * TalkViewModel.fetchMembers: the view creation and search actions ask for page 1, and the adapter
 * asks for later pages through onLoadMore. nickname is shared by both paths, so later pages follow
 * the last search. The view model is scoped to the activity, so it is shared with the screen that
 * opened the dialog.
 */
package com.lanbelor.acropolis.mobile.view.talk.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.lanbelor.acropolis.mobile.R
import com.lanbelor.acropolis.mobile.ViewIds
import com.lanbelor.acropolis.mobile.extensions.showToast
import com.lanbelor.acropolis.mobile.extensions.toErrorMsgId
import com.lanbelor.acropolis.mobile.model.data.Member
import com.lanbelor.acropolis.mobile.util.DebugLog
import com.lanbelor.acropolis.mobile.view.common.BaseViewHolder
import com.lanbelor.acropolis.mobile.view.common.LoadMoreAdapter
import com.lanbelor.acropolis.mobile.view.common.UserProfileView
import com.lanbelor.acropolis.mobile.view.talk.TalkViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import kotlinx.android.synthetic.main.dialog_talk_member_list.*

/**
 * The members of a talk in a dialog: TalkViewModel.fetchMembers pages them, and the search field
 * narrows them by nickname.
 */
class TalkMemberListFragment : AppCompatDialogFragment(), LoadMoreAdapter.LoadMoreListener {

    companion object {
        private val TAG = TalkMemberListFragment::class.java.simpleName
        private const val ARG_CONTENT_ID = "content_id"

        /** Adds the dialog to the given manager, which shows it once the commit runs. */
        fun newInstance(fragmentManager: FragmentManager, contentId: String): TalkMemberListFragment {
            // The id travels in the arguments, which Fragment restores when it is recreated.
            val fragment = TalkMemberListFragment().apply {
                arguments = Bundle().apply { putString(ARG_CONTENT_ID, contentId) }
            }
            // commit is asynchronous, so the returned fragment has no views yet when this returns.
            fragmentManager.beginTransaction()
                .add(fragment, "talk_member_list_fragment")
                .commit()
            return fragment
        }
    }

    private lateinit var contentId: String
    // Set only by a search action and reused for every later page, so load-more stays within the
    // current search.
    private var nickname = ""
    // Created with the fragment and kept when the view is destroyed. This fragment is its
    // load-more listener.
    private val adapter = MemberAdapter(this)
    private val viewModel: TalkViewModel by lazy { ViewModelProviders.of(requireActivity()).get(TalkViewModel::class.java) }
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if the fragment was created without the arguments that newInstance sets.
        contentId = arguments?.getString(ARG_CONTENT_ID)!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_talk_member_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        memberRecyclerView.layoutManager = LinearLayoutManager(requireContext())
        memberRecyclerView.adapter = adapter
        closeImageButton.setOnClickListener { dismiss() }
        // Other editor actions return false, which leaves them to the default handling. The text
        // is trimmed, so "  kim " searches for "kim".
        memberSearchEditText.setOnEditorActionListener { textView, actionId, _ ->
            if (actionId != EditorInfo.IME_ACTION_SEARCH) return@setOnEditorActionListener false
            nickname = textView.text.trim().toString()
            fetchMembers(1)
            true
        }
        // Each time the view is created, page 1 is loaded for the current nickname.
        fetchMembers(1)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposables.clear()
    }

    // The adapter passes in the page number to load next.
    override fun onLoadMore(nextPage: Int) {
        fetchMembers(nextPage)
    }

    /** Page 1 replaces the list (a new search starts there); later pages append. */
    private fun fetchMembers(page: Int) {
        viewModel.fetchMembers(contentId, nickname, page)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A new search gives page 1, which replaces the list and sets the empty text.
                // Pages 2 and up only append and leave the empty text as it was.
                if (page == 1) {
                    adapter.setResult(it)
                    memberEmptyTextView.visibility = if (it.items.isEmpty()) View.VISIBLE else View.GONE
                } else {
                    adapter.appendResult(it)
                }
            }, {
                DebugLog.errorWithThrowable(TAG, "Failed to fetch talk members.", it)
                // Only a failed later page calls loadMoreWithDelay. A failed page 1 leaves the
                // list as it was and only shows the toast.
                if (page != 1) adapter.loadMoreWithDelay()
                showToast(it.toErrorMsgId())
            })
            .addTo(disposables)
    }

    private class MemberAdapter(listener: LoadMoreListener) : LoadMoreAdapter<Member>(listener) {
        override fun onBindItem(holder: BaseViewHolder<Member>, position: Int) {
            // Rows read their item through getItem rather than a kept list.
            val member = getItem<Member>(position)
            (holder.findCachedView(ViewIds.userProfileView) as UserProfileView).bindMember(member.getDisplay(), false)
        }

        override fun onCreateItemViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder<Member> =
            BaseViewHolder.Companion.create(R.layout.item_appraisal, parent, R.layout.item_appraisal, null)
    }
}
