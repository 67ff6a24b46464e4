/*
 * Shows a talk's comments in a RecyclerView, loading them page by page from the activity-scoped
 * TalkViewModel and handling like, edit, delete, report and attachment actions. onViewCreated
 * wires the progress view and adapter, then subscribes to view-model streams: a talk id or a
 * comment edit reloads from page 1, and a user id is handed to the adapter. Each fetch is tracked
 * in fetchDisposable so only one request runs at a time, and each successful page schedules the
 * next until the adapter reports none left. Every subscription goes into disposables, which is
 * cleared when the view is destroyed.
 */
package com.lanbelor.acropolis.mobile.view.talk.fragment

import android.app.Dialog
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lanbelor.acropolis.mobile.R
import com.lanbelor.acropolis.mobile.model.data.AcroContent
import com.lanbelor.acropolis.mobile.model.data.Comment
import com.lanbelor.acropolis.mobile.model.data.ContentType
import com.lanbelor.acropolis.mobile.model.data.ListResult
import com.lanbelor.acropolis.mobile.model.data.Talk
import com.lanbelor.acropolis.mobile.util.DebugLog
import com.lanbelor.acropolis.mobile.util.DownloadHelper
import com.lanbelor.acropolis.mobile.extensions.onChanged
import com.lanbelor.acropolis.mobile.extensions.showToast
import com.lanbelor.acropolis.mobile.extensions.toErrorMsgId
import com.lanbelor.acropolis.mobile.util.MimeUtils
import com.lanbelor.acropolis.mobile.view.common.ProgressDialogHelper
import com.lanbelor.acropolis.mobile.view.common.comment.CommentEditDialogFragment
import com.lanbelor.acropolis.mobile.view.common.comment.CommentEditDialogFragment.Listener as CommentEditListener
import com.lanbelor.acropolis.mobile.view.common.dialog.ChoiceBottomSheetDialogFragment
import com.lanbelor.acropolis.mobile.view.common.dialog.ReportDialogFragment
import com.lanbelor.acropolis.mobile.view.talk.TalkViewModel
import com.lanbelor.acropolis.mobile.view.talk.adapter.TalkCommentAdapter
import com.lanbelor.acropolis.mobile.view.talk.adapter.TalkImageBinder
import com.lanbelor.acropolis.mobile.view.talk.listener.ResourceListener
import com.lanbelor.acropolis.mobile.view.talk.listener.TalkCommentListener
import com.lanbelor.acropolis.mobile.view.viewer.ContentViewActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import kotlinx.android.synthetic.main.fragment_talk_comment_list.*

open class TalkCommentListFragment : Fragment(), TalkCommentListener, TalkImageBinder, CommentEditListener {
    // Scoped to the host activity, so every fragment of that activity gets the same TalkViewModel
    // instance and sees the same streams.
    protected val viewModel by lazy { ViewModelProviders.of(requireActivity()).get(TalkViewModel::class.java) }
    // Set only by a talk-id emission; fetchComments reads it, so a fetch before the first emission
    // throws UninitializedPropertyAccessException.
    private lateinit var contentId: String
    private lateinit var talkUserId: String
    private val disposables = CompositeDisposable()
    // The in-flight page request, or null when idle; isFetching depends on it being reset after
    // each result or error.
    private var fetchDisposable: Disposable? = null
    // The adapter lives as long as the fragment rather than its view, so this flag keeps
    // onViewCreated from adding a second data observer when the view is recreated.
    private var adapterObserverRegistered = false

    protected val itemListener: ResourceListener = object : ResourceListener {
        override fun onResourceClick(item: Comment.Resource) {
            // Clicks are ignored unless the resource has both a file URI and a non-empty file
            // name.
            if (item.getFileUri() != null) {
                if (!item.fileName.isNullOrEmpty()) {
                    // Tries to open the file in a viewer picked by the MIME type derived from the
                    // file name, using an empty type when none is known.
                    val intent = ContentViewActivity.createIntentForMime(context!!, item.fileName, item.getFileUri()!!,
                            MimeUtils.getMimeType(item.fileName) ?: "", item.fileName)
                    if (intent != null) {
                        startActivity(intent)
                        return
                    }
                    // No viewer can open the attachment, so download it instead
                    val downloadHelper = DownloadHelper(context!!, this@TalkCommentListFragment, object : DownloadHelper.Listener {
                        override fun onDownloadReady(uri: Uri?, mimeType: String?) {
                            DebugLog.debug(TAG, "Downloaded attachment file name=${item.fileName}, local=$uri, mimeType=$mimeType")
                            if (uri != null) {
                                val message = getString(R.string.download_completed_format, item.fileName)
                                showToast(message)
                            }
                        }
                    })
                    DebugLog.debug(TAG, "Download attachment file ${item.getDownloadUri()}")
                    // The trailing block shows an in-progress toast; completion is reported
                    // separately by onDownloadReady, and only when it receives a non-null URI.
                    downloadHelper.enqueue(item.getDownloadUri(), item.fileName, true, true) {
                        showToast(R.string.download_in_progress)
                    }
                    // Added so that clearing disposables in onDestroyView also disposes the
                    // helper.
                    disposables.add(downloadHelper)
                }
            }
        }
    }

    // Open so subclasses can supply a different adapter; it is created on first use and therefore
    // survives view recreation.
    protected open val adapter: TalkCommentAdapter by lazy { TalkCommentAdapter(this, itemListener, false) }
    private var listener: Listener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_talk_comment_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        progressView.attachView(commentRecyclerView)

        if (!adapterObserverRegistered) {
            // Switches the progress view between its empty state and the list whenever the
            // adapter's data changes; for example, zero items after a refresh shows empty mode.
            adapter.onChanged {
                DebugLog.debug(TAG, "Changed comment data. count=$itemCount")
                if (itemCount == 0) {
                    progressView.setEmptyMode()
                } else {
                    progressView.showContent()
                }
            }
            adapterObserverRegistered = true
        }

        commentRecyclerView.layoutManager = createLayoutManager()
        commentRecyclerView.adapter = adapter
        // A decoration is added each time the view is created; the RecyclerView is freshly
        // inflated then, so decorations do not accumulate.
        commentRecyclerView.addItemDecoration(adapter.createItemDecoration(requireContext()))

        // Subscriptions start only after the adapter is attached, since a talk-id emission
        // immediately triggers a fetch that fills it.
        observeViewModel()
    }

    // Open for subclasses. The default reverses the layout, placing adapter position 0 at the
    // bottom edge instead of the top.
    protected open fun createLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(context).also {
            it.reverseLayout = true
            it.stackFromEnd = true
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A parent fragment that implements Listener takes priority over the host; if neither
        // implements it, comment clicks are not forwarded.
        listener = (parentFragment as? Listener) ?: (context as? Listener)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear() disposes every subscription but keeps the container usable, so observeViewModel
        // can subscribe again when the view is recreated.
        disposables.clear()
    }

    private fun observeViewModel() {
        viewModel.observeCommentEdits()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                fetchComments(1)
            }.addTo(disposables)

        viewModel.observeTalkIds()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                contentId = it
                fetchComments(1)
            }.addTo(disposables)

        viewModel.observeTalkUserIds()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                talkUserId = it
                requestUserComments()
            }.addTo(disposables)

        viewModel.observeRemovedComments()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                // indexOfItem gives a negative position when the comment is no longer in the list,
                // and that case is skipped.
                val position = adapter.indexOfItem(it)
                if (position >= 0) {
                    onCommentLike(it, position)
                }
            }.addTo(disposables)
    }

    // Open so subclasses can change where pages come from; pages are numbered from 1, and page 1
    // replaces the list.
    protected open fun requestComments(contentId: String, pageNo: Int): Observable<ListResult<Talk.Comment>> {
        return viewModel.fetchCommentPage(contentId, pageNo)
    }

    private fun requestUserComments() {
        adapter.setCurrentUserId(talkUserId)
    }

    override fun onLoadMore(pageNo: Int) {
        // Paging requests from the adapter are dropped while a fetch is running, so scrolling
        // cannot start a parallel request alongside the automatic page chain.
        if (isFetching()) {
            DebugLog.debug(TAG, "Prevent fetch more comment. pageNo=$pageNo.")
            return
        }
        fetchComments(pageNo)
    }

    private fun fetchComments(pageNo: Int) {
        DebugLog.debug(TAG, "Fetch talk comment pageNo=$pageNo, contentId=$contentId")
        // Disposes any request still running before starting this one, so a reload from page 1
        // cancels an older page request instead of racing it.
        updateFetchDisposable(null)

        if (pageNo == 1) {
            // Only the first page shows the full progress state; later pages load behind the list
            // already shown.
            progressView.setProgressMode(false)
        }

        requestComments(contentId, pageNo)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    showFetchResult(it, pageNo)
                    updateFetchDisposable(null)
                }, {
                    showFetchError(it, pageNo)
                    updateFetchDisposable(null)
                }).run {
                    // Results are delivered through the main-thread scheduler, so this stores the
                    // disposable before either callback runs and resets it.
                    updateFetchDisposable(this)
                }
    }

    private fun isFetching(): Boolean {
        return fetchDisposable != null
    }

    private fun updateFetchDisposable(disposable: Disposable?) {
        // CompositeDisposable.remove also disposes the removed item, so replacing the tracked
        // request cancels the old one; passing null just cancels and forgets it.
        fetchDisposable?.let {
            disposables.remove(it)
        }

        disposable?.let {
            disposables.add(it)
        }

        fetchDisposable = disposable
    }

    private fun showFetchResult(result: ListResult<Talk.Comment>, pageNo: Int) {
        DebugLog.debug(TAG, "Fetched talk comment pageNo=$pageNo, items=$result")
        // Local copy captured by the delayed block below.
        val adapter = adapter
        if (pageNo == 1) {
            adapter.setResult(result)
        } else {
            adapter.appendResult(result)
        }

        if (pageNo == 1) {
            val recyclerView = commentRecyclerView
            // Posted so the scroll runs after the RecyclerView has handled the new data.
            recyclerView.post(ScrollToTopRunnable(recyclerView))
        }

        // Each successful page schedules the next one after 100 ms; with three pages the fetches
        // run 1, 2, 3 and stop once hasNextPage is false.
        commentRecyclerView.postDelayed({
            if (adapter.hasNextPage()) {
                // 다음 페이지가 있는 경우 연속으로 요청
                fetchComments(pageNo + 1)
            }
        }, 100)
    }

    private fun showFetchError(e: Throwable, pageNo: Int) {
        DebugLog.errorWithThrowable(TAG, "Failed fetch comment pageNo=$pageNo", e)
        // A failed first page replaces the list with an error state whose action retries from page
        // 1; later failures keep the loaded list and show a toast.
        if (pageNo == 1) {
            progressView.setErrorMode(e.toErrorMsgId())
                    .setActionBlock {
                        fetchComments(1)
                    }
        } else {
            showToast(e.toErrorMsgId())
            adapter.relabelAndRemove()
        }
    }

    override fun onCommentReply(item: Talk.Comment, position: Int) {
        // Choice ids are the string resource ids themselves, so the forwarder below matches the
        // selection against R.string values; an own comment offers modify, delete and cancel.
        val selectedItemIds: Array<Int> = if (item.isSelf) {
            arrayOf(R.string.modify, R.string.delete, R.string.cancel)
        } else {
            arrayOf(R.string.report, R.string.cancel)
        }

        val items = selectedItemIds.map {
            ChoiceBottomSheetDialogFragment.ChoiceOption(it, getString(it))
        }.toTypedArray()

        val listener = ItemSelectionForwarder {
            // Cancel has no branch, so choosing it does nothing here.
            when (it) {
                R.string.delete -> deleteComment(item)
                R.string.modify -> editComment(item, position)
                R.string.report -> reportComment(item)
            }
        }
        ChoiceBottomSheetDialogFragment.show("talk_comment_more", childFragmentManager, items, listener)
    }

    open fun reportComment(item: Talk.Comment) {
        DebugLog.debug(TAG, "Report talk comment. $item")
        ReportDialogFragment.show(childFragmentManager, AcroContent.ClassType.Talk, ContentType.COMMENT, item.commentId, item.userId)
    }

    override fun onEditConfirmed(commentEdit: Comment.Edit, dialog: Dialog) {
        val progressDialog = ProgressDialogHelper.showDialogFromId(requireContext(), R.string.editing)
        // A URI is passed only when the edit marks that part as changed and has a value; otherwise
        // null goes to editComment, and the same applies to the attachment.
        val thumbnailUri = if (commentEdit.isThumbnailChanged && commentEdit.thumbnail != null) {
            Uri.parse(commentEdit.thumbnail)
        } else {
            null
        }

        val attachmentFileUri = if (commentEdit.isAttachmentChanged && commentEdit.attachmentFile != null) {
            Uri.parse(commentEdit.attachmentFile)
        } else {
            null
        }
        // doFinally dismisses the progress dialog whether the edit succeeds, fails or is disposed.
        viewModel.editComment(commentEdit, thumbnailUri, attachmentFileUri)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(DialogDismissAction(progressDialog))
                .subscribe({
                    // On success the list reloads from page 1 and the edit dialog closes; on
                    // failure the edit dialog stays open after the toast.
                    fetchComments(1)
                    dialog.dismiss()
                }, {
                    showToast(it.toErrorMsgId())
                }).addTo(disposables)
    }

    open fun editComment(item: Talk.Comment, position: Int) {
        // The edit form is built from the adapter's item at position, not from the item argument.
        CommentEditDialogFragment.show(childFragmentManager, getString(R.string.edit_comment), getString(R.string.enter_comment),
                adapter.getItem<Talk.Comment>(position).edit(),
                true,
                false
        )
    }

    override fun onCommentLike(item: Talk.Comment, position: Int) {
        // Each position allows one like request at a time; repeated taps while it runs are
        // ignored.
        if (adapter.isGoodInProgress(position)) {
            DebugLog.debug(TAG, "Prevent set talk comment good cause by toggle in progress.")
            return
        }

        // For example, a comment with isGood false sends true; on failure the adapter is reset to
        // false.
        val newGood = !item.isGood
        DebugLog.debug(TAG, "Set talk comment good is $newGood <-- $item")
        adapter.markGoodInProgress(position)
        // The item is published once before the request and once more after it completes, whatever
        // the outcome.
        viewModel.publishAddedComment(item)
        viewModel.updateCommentLike(item.commentId, newGood, item.userId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    DebugLog.debug(TAG, "Success set talk comment good is $newGood.")
                    adapter.updateGoodState(position, newGood)
                    viewModel.publishAddedComment(item)
                }, {
                    DebugLog.error(TAG, "Failed set talk comment good is $newGood.")
                    showToast(it.toErrorMsgId())
                    adapter.updateGoodState(position, item.isGood)
                    viewModel.publishAddedComment(item)
                }).addTo(disposables)
    }

    open fun deleteComment(item: Talk.Comment) {
        DebugLog.debug(TAG, "Delete talk comment. $item")
        val progressDialog = ProgressDialogHelper.showDialogFromId(requireContext(), R.string.delete_in_progress)
        // Success removes the comment from the adapter locally without refetching; the progress
        // dialog is dismissed in every outcome.
        viewModel.deleteComment(item.contentId, item.commentId)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally(progressDialog::dismiss)
                .subscribe({
                    showToast(R.string.delete_completed)
                    adapter.removeComment(item)
                }, {
                    DebugLog.errorWithThrowable(TAG, "Failed delete comment. $item", it)
                    showToast(R.string.delete_failed)
                }).addTo(disposables)
    }

    override fun onCommentClick(item: Talk.Comment) {
        listener?.onCommentSelected(item)
    }

    override fun onCommentImageClick(item: Talk.Comment) {
        val imagePath = item.imagePath
        if (imagePath != null) {
            // The viewer title is the first 20 characters of the comment text; comments without an
            // image path do nothing on click.
            startActivity(ContentViewActivity.createImageIntent(requireContext(), item.comment.take(20), imagePath))
        }
    }

    // Implemented by a parent fragment or the host activity, as resolved in onAttach.
    interface Listener {
        fun onCommentSelected(item: Talk.Comment)
    }

    companion object {
        private val TAG = TalkCommentListFragment::class.java.simpleName
    }

}
