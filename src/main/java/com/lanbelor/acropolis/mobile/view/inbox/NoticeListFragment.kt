/*
 * Lists notices a page at a time inside the inbox pager, filtered by the text in the search field.
 * The current query is kept in a field, so later pages (onLoadMore from the adapter) and retries
 * reuse the same search. search replaces the query and starts again at page 1. Each load disposes
 * the one before it, so only the newest request's result reaches the adapter and the progress
 * view. A tap bumps the row's view count in place and opens NoticeDetailActivity.
 */
package com.lanbelor.acropolis.mobile.view.inbox

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanbelor.acropolis.mobile.R
import com.lanbelor.acropolis.mobile.extensions.hideKeyboard
import com.lanbelor.acropolis.mobile.extensions.showToast
import com.lanbelor.acropolis.mobile.extensions.toErrorMsgId
import com.lanbelor.acropolis.mobile.model.data.Notice
import com.lanbelor.acropolis.mobile.util.DebugLog
import com.lanbelor.acropolis.mobile.view.common.ProgressView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

/** The notices, paged and searched by text; a tap opens the notice page. */
class NoticeListFragment : Fragment(), NoticeListView {
    companion object {
        private const val TAG = "NoticeListFragment"
    }

    /**
     * Scoped to this fragment, not the activity, so each instance of the fragment gets its own
     * NoticeViewModel.
     */
    private val viewModel by lazy { ViewModelProviders.of(this).get(NoticeViewModel::class.java) }
    private var listLoad: Disposable? = null
    private lateinit var adapter: NoticeAdapter
    /**
     * Empty at the start, so the first load lists every notice. It is kept across pages, so page 2
     * asks with the same text as page 1.
     */
    private var query = ""

    private val progressView: ProgressView
        get() = requireView().findViewById(R.id.progressView)

    private val queryEditText: EditText
        get() = requireView().findViewById(R.id.noticeQueryEditText)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_notice_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        adapter = NoticeAdapter(this)
        view.findViewById<RecyclerView>(R.id.noticeRecyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@NoticeListFragment.adapter
            progressView.attachView(this)
        }
        // Returns true only for the search action, so other editor actions keep their default
        // handling.
        queryEditText.setOnEditorActionListener { _, actionId, _ ->
            (actionId == EditorInfo.IME_ACTION_SEARCH).also { if (it) search() }
        }
        view.findViewById<View>(R.id.noticeSearchButton).setOnClickListener { search() }
        load(1)
    }

    override fun onDestroyView() {
        listLoad?.dispose()
        super.onDestroyView()
    }

    /** The search text, trimmed; an empty one lists every notice. */
    private fun search() {
        queryEditText.hideKeyboard()
        query = queryEditText.text.toString().trim()
        load(1)
    }

    override fun onLoadMore(nextPage: Int) = load(nextPage)

    private fun load(page: Int) {
        listLoad?.dispose()
        // Only the first page blanks the list with a progress state; later pages load below the
        // rows already shown.
        if (page == 1) {
            progressView.setProgressMode(false)
        }
        listLoad = viewModel.searchNotices(query, page)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                if (page == 1) adapter.setResult(result) else adapter.appendResult(result)
                // Checked after the rows are applied, so a search with no match shows the empty
                // state instead of a blank list.
                if (adapter.itemCount == 0) progressView.setEmptyMode(false) else progressView.showContent()
            }, { error ->
                DebugLog.errorWithThrowable(TAG, "Failed fetch notice list. pageNo=$page", error)
                if (page == 1) {
                    progressView.setErrorMode(error.toErrorMsgId(), true).setActionBlock(false) { load(1) }
                } else {
                    // A failed later page keeps the rows and lets the list ask for that page
                    // again.
                    adapter.loadMoreWithDelay()
                    showToast(error.toErrorMsgId())
                }
            })
    }

    /** Opening a notice counts a view, as the server does for the page. */
    override fun onNoticeClicked(notice: Notice) {
        // Bumped before leaving, so the row shows the new count on return without a reload.
        adapter.incrementViewCount(notice.noticeId)
        startActivity(NoticeDetailActivity.createIntent(requireContext(), notice.noticeId))
    }
}
