/*
 * Shows the replies under one comment, or a standalone page-by-page list, and handles posting,
 * editing, deleting, reporting, blocking and attachment opening for its entries. Arguments built
 * by newInstance are read in onCreate, and the comment view model is shared through the host
 * activity. Each Rx request is added to one composite that is cleared when the view is destroyed
 * and disposed in onDestroy. List loads run through fetchComments, which tracks the running
 * request in pendingDisposable so that onLoadMore never starts a second page while one is in
 * flight. Results from every action are written into the RecyclerView's CommentAdapter.
 */
package com.lanbelor.acropolis.mobile.view.common.comment

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.net.toUri
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.lanbelor.acropolis.mobile.R
import com.lanbelor.acropolis.mobile.model.data.AcroContent.ClassType
import com.lanbelor.acropolis.mobile.model.data.Comment
import com.lanbelor.acropolis.mobile.model.data.ContentType
import com.lanbelor.acropolis.mobile.model.data.Knowledge
import com.lanbelor.acropolis.mobile.model.data.OpenClassPreview
import com.lanbelor.acropolis.mobile.query.SplunkParams
import com.lanbelor.acropolis.mobile.repository.UserRepository
import com.lanbelor.acropolis.mobile.util.DebugLog
import com.lanbelor.acropolis.mobile.util.DownloadHelper
import com.lanbelor.acropolis.mobile.util.MimeUtils
import com.lanbelor.acropolis.mobile.extensions.runIfLoggedIn
import com.lanbelor.acropolis.mobile.extensions.showToast
import com.lanbelor.acropolis.mobile.extensions.toErrorMsgId
import com.lanbelor.acropolis.mobile.view.common.ProgressDialogHelper
import com.lanbelor.acropolis.mobile.view.common.dialog.CommentMoreBottomSheetDialogFragment
import com.lanbelor.acropolis.mobile.view.common.dialog.ReportDialogFragment
import com.lanbelor.acropolis.mobile.view.knowledge.KnowledgeDetailActivity
import com.lanbelor.acropolis.mobile.view.openclass.CommentLimitDialog
import com.lanbelor.acropolis.mobile.view.openclass.OpenClassDetailActivity
import com.lanbelor.acropolis.mobile.view.talk.TalkDetailActivity
import com.lanbelor.acropolis.mobile.view.talk.TalkPasswordController
import com.lanbelor.acropolis.mobile.view.talk.TalkViewModel
import com.lanbelor.acropolis.mobile.view.talk.dialog.PasswordConfirmDialogFragment
import com.lanbelor.acropolis.mobile.view.talk.listener.ResourceListener
import com.lanbelor.acropolis.mobile.view.viewer.ContentViewActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.plusAssign
import kotlinx.android.synthetic.main.fragment_reply_list.*
import com.lanbelor.acropolis.mobile.view.common.comment.CommentAdapter as CommentRecyclerViewAdapter

class ReplyListFragment : Fragment(), CommentRecyclerViewAdapter.CommentListener, CommentWriteFragment.Listener,
    CommentMoreBottomSheetDialogFragment.Listener, CommentEditDialogFragment.Listener,
    PasswordConfirmDialogFragment.Listener {
    // The running list request; replacing it swaps it in the composite as well
    private var pendingDisposable: Disposable? = null
        set(value) {
            // Removing the old request from the composite also disposes it, so replacing or
            // nulling this field cancels the previous request. RxJava 2's remove disposes, unlike
            // delete.
            field?.let { disposables.remove(it) }
            if (value != null) {
                disposables.add(value)
            }
            field = value
        }
    /**
     * This is scoped to the host activity in onCreate, so other fragments of the same activity
     * share it.
     */
    private lateinit var viewModel: CommentViewModel
    /**
     * This is created anew for each Talk navigation. It stays null until the move-posts action
     * runs for a Talk.
     */
    private var talkPresenter: TalkPasswordController? = null
    /**
     * This is lazy because the Talk view model is only needed for Talk navigation. It is also
     * activity-scoped.
     */
    private val talkViewModelLazy = lazy { ViewModelProviders.of(requireActivity()).get(TalkViewModel::class.java) }
    private lateinit var classType: ClassType
    private lateinit var contentId: String
    private lateinit var commentId: String
    /**
     * When true, the fragment pages through the list with loadReplies and shows the move-posts
     * menu. It drops the write box and derives Talk content types.
     */
    private var standalone: Boolean = false

    /**
     * This guards onLoadMore, so scrolling while a page is loading does not start a second
     * request.
     */
    private val hasPendingDisposable: Boolean
        get() = pendingDisposable != null

    private val disposables = CompositeDisposable()

    /**
     * The standalone mode pages through loadReplies. The other mode fetches a single result with
     * loadComment and ignores the page argument.
     */
    private fun requestCommentList(page: Int) =
        if (standalone) {
            maybeRequestCommentList(page)
        } else {
            maybeRequestReplyList()
        }

    private fun maybeRequestCommentList(page: Int) = run {
        DebugLog.debug(
            "ReplyListFragment",
            "Fetch after comment list. classType=$classType, contentId=$contentId, commentId=$commentId, pageNo=$page"
        )
        viewModel.loadReplies(classType, contentId, commentId, page)
    }

    private fun maybeRequestReplyList() = run {
        DebugLog.debug(
            "ReplyListFragment",
            "Fetch reply comment list. classType=$classType, contentId=$contentId, commentId=$commentId"
        )
        viewModel.loadComment(classType, contentId, commentId)
    }

    private fun fetchComments(page: Int, onDone: () -> Unit = {}) {
        // The chain is stored in pendingDisposable, and doFinally clears it again on success,
        // error or dispose. This reopens onLoadMore.
        pendingDisposable = requestCommentList(page)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // Only the first page blanks the list into empty mode. Later pages keep the
                // current rows visible while loading.
                if (page == 1) {
                    progressView.setEmptyMode()
                }
            }
            .doFinally {
                pendingDisposable = null
            }
            .subscribe(
                { res ->
                    progressView.showContent()
                    val adapter = replyRecyclerView.adapter as CommentRecyclerViewAdapter
                    // For standalone Talk lists, an item is a top-level comment when its commentId
                    // equals its boxId and a reply otherwise. For example, commentId "x" with
                    // boxId "x" becomes COMMENT, and commentId "y" with boxId "x" becomes REPLY.
                    if (classType == ClassType.Talk) {
                        res.items.forEach {
                            if (standalone) {
                                it.contentType = if (it.commentId == it.boxId) ContentType.COMMENT else ContentType.REPLY
                            }
                        }
                    }
                    // Page 1 replaces the adapter contents, while any higher page is appended
                    // after the existing rows.
                    if (page == 1) {
                        adapter.setResult(res)
                    } else {
                        adapter.appendResult(res)
                    }
                    // onDone runs only after a successful load. Errors and retries skip it.
                    onDone.invoke()
                },
                { e ->
                    if (page == 1) {
                        progressView.setErrorMode(e.toErrorMsgId())
                            .setActionBlock {
                                fetchComments(page)
                            }
                    } else {
                        showToast(e.toErrorMsgId())
                    }
                }
            )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        replyRecyclerView.layoutManager = LinearLayoutManager(replyRecyclerView.context)
        // The adapter gets this fragment as its comment listener and adapterListener for
        // attachment clicks.
        val adapter = CommentRecyclerViewAdapter(this, adapterListener, true, standalone)
        replyRecyclerView.adapter = adapter
        replyRecyclerView.addItemDecoration(DividerItemDecoration(replyRecyclerView.context, DividerItemDecoration.VERTICAL))
        // In standalone mode the embedded write fragment is removed, so this fragment shows no
        // input box.
        if (standalone) {
            childFragmentManager.beginTransaction().apply {
                val commentWriteFragment = childFragmentManager.findFragmentById(R.id.commentWriteFragment)
                if (commentWriteFragment != null) {
                    remove(commentWriteFragment)
                }
            }.commit()
        }
        // In the non-standalone mode, the shared view model's triggerRefresh is called once the
        // first load succeeds.
        fetchComments(1) {
            if (!standalone) {
                viewModel.triggerRefresh()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // clear() disposes in-flight requests, because their callbacks touch view references that
        // are gone. The composite stays usable for the next view.
        disposables.clear()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_move_posts -> {
                openMovePostsTarget()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * This opens the detail screen of the content that owns these comments, chosen by classType.
     * Class types with no branch do nothing.
     */
    private fun openMovePostsTarget() {
        val intent: Intent
        val targetKey: String
        val target: Parcelable
        when (classType) {
            ClassType.OpenClass -> {
                intent =
                    Intent(context, OpenClassDetailActivity::class.java)
                targetKey = "open_class_preview"
                // Only the id is known here, so the preview is built with an empty second field.
                target = OpenClassPreview(contentId, "")
                intent.putExtra(targetKey, target)
                intent.putExtra("splunk", splunkParamLazy.value)
                startActivity(intent)
            }
            ClassType.Knowledge -> {
                intent =
                    Intent(context, KnowledgeDetailActivity::class.java)
                targetKey = "knowledge"
                target = Knowledge(contentId = contentId)
                intent.putExtra(targetKey, target)
                intent.putExtra("splunk", splunkParamLazy.value)
                startActivity(intent)
            }
            ClassType.Talk -> {
                // Any earlier controller is disposed before a new one replaces it, so only one
                // password check runs at a time.
                talkPresenter?.dispose()
                talkPresenter =
                    TalkPasswordController(
                        talkViewModelLazy.value,
                        childFragmentManager,
                        contentId,
                        talkPresenterListener,
                        splunkParamLazy.value,
                        false
                    )
                // The Talk screen is opened only through the controller's password check. It may
                // ask for a password through childFragmentManager and report back through
                // talkPresenterListener.
                talkPresenter!!.checkPasswordSaved()
            }
            else -> {
            }
        }
    }

    override fun onPasswordConfirmed(pwd: String, dialog: Dialog) {
        // This forwards the entered password to the active Talk controller. It is ignored when no
        // Talk navigation has started.
        talkPresenter?.confirmPassword(pwd, dialog)
    }

    /**
     * These callbacks from the Talk controller drive the shared progress dialog, start
     * TalkDetailActivity once entry is allowed, and show messages.
     */
    private val talkPresenterListener = object : TalkPasswordController.EnterListener {

        override fun onStartProcessing() {
            progressDialogLazy.value.show()
        }

        override fun onStopProcessing() {
            progressDialogLazy.value.dismiss()
        }

        override fun onEnter(contentId: String, splunkParams: SplunkParams?) {
            startActivity(
                TalkDetailActivity.Companion.createIntent(
                    context!!,
                    contentId,
                    splunkParams
                )
            )
        }

        override fun showMessage(messageId: Int) {
            showToast(messageId)
        }
    }

    /**
     * This is created once on first use, and the same dialog is shown and dismissed for every
     * password check.
     */
    private val progressDialogLazy = lazy { ProgressDialogHelper.createDialogFromId(requireContext(), R.string.check_in_progress) }
    /**
     * The value is read from arguments and may be null when newInstance got no params. It is
     * forwarded as the "splunk" extra.
     */
    private val splunkParamLazy = lazy { arguments?.getParcelable<SplunkParams>("splunk") }

    override fun onLoadMore(page: Int) {
        // While a page request is running, further load-more calls are dropped rather than queued.
        // The adapter must ask again later.
        if (hasPendingDisposable) {
            DebugLog.debug("ReplyListFragment", "Prevent fetch  more comment list. pageNo=$page.")
            return
        }
        fetchComments(page)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // All of these arguments are required. A missing class type fails the cast, and a missing
        // content or comment id throws at the !! before any view exists.
        classType = requireArguments().getSerializable("class_type") as ClassType
        contentId = requireArguments().getString("content_id")!!
        commentId = requireArguments().getString("comment_id")!!
        standalone = requireArguments().getBoolean("standalone", false)
        viewModel = ViewModelProviders.of(requireActivity()).get(CommentViewModel::class.java)
        // The menu is requested for every instance, but onCreateOptionsMenu only inflates items in
        // standalone mode.
        setHasOptionsMenu(true)
    }

    override fun onEditConfirmed(commentEdit: Comment.Edit, dialog: Dialog) {
        val progress = ProgressDialogHelper.showDialogFromId(requireContext(), R.string.registering)
        disposables +=
            viewModel.updateComment(
                classType, commentEdit.commentId, commentEdit.comment, commentEdit.isImageDeleted,
                if (commentEdit.isThumbnailChanged) {
                    // A thumbnail URI is sent only when it changed. Otherwise null is passed, and
                    // image deletion is signalled separately by isImageDeleted.
                    commentEdit.thumbnail?.toUri()
                } else {
                    null
                }
            )
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    // The progress dialog closes on both success and failure. The edit dialog
                    // closes only on success, so the user can retry after an error.
                    progress.dismiss()
                }
                .subscribe(
                    {
                        val adapter = replyRecyclerView.adapter as CommentRecyclerViewAdapter
                        adapter.updateComment(it)
                        dialog.dismiss()
                    },
                    {
                        showToast(it.toErrorMsgId())
                    }
                )
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        if (standalone) {
            inflater.inflate(R.menu.menu_reply_list, menu)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_reply_list, container, false)

    override fun onReport(commentId: String, isReply: Boolean, targetUserId: String) {
        // The report dialog uses the parent fragment manager rather than the child one.
        ReportDialogFragment.show(
            fragmentManager = parentFragmentManager,
            classType = classType,
            contentType = if (isReply) ContentType.REPLY else ContentType.COMMENT,
            contentId = commentId,
            targetUserId = targetUserId
        )
    }

    override fun onWriteComment(text: String, image: Uri?) {
        // Text shorter than 30 characters after trimming is rejected unless an image is attached.
        // For example, "hello" (5) with no image opens the limit dialog, while the same text with
        // an image is posted.
        val minimumRequired = 30
        val isOneCommentOnly = TextUtils.getTrimmedLength(text) < minimumRequired && image == null
        if (isOneCommentOnly) {
            CommentLimitDialog.companion.showDialog(childFragmentManager)
            return
        }
        // Posting happens only for a logged-in user, and the progress dialog is shown only inside
        // that block.
        activity.runIfLoggedIn {
            val progress = ProgressDialogHelper.showDialogFromId(requireContext(), R.string.registering)
            disposables += viewModel.editComment(classType, contentId, text, commentId, image)
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    progress.dismiss()
                }
                .subscribe(
                    {
                        val adapter = replyRecyclerView.adapter as CommentRecyclerViewAdapter
                        // The new entry is appended and scrolled into view at the last position,
                        // then the write box is cleared for the next input.
                        adapter.addComment(it)
                        replyRecyclerView.scrollToPosition(adapter.itemCount - 1)
                        val writeFragment = childFragmentManager.findFragmentById(R.id.commentWriteFragment)
                        (writeFragment as CommentWriteFragment).resetInput()
                    },
                    {
                        showToast(it.toErrorMsgId())
                    }
                )
        }
    }

    /**
     * Cancel just closes the dialog, and onConfirm runs only on OK.
     */
    private fun showConfirmDialog(@StringRes messageId: Int, onConfirm: () -> Unit) {
        AlertDialog.Builder(requireContext()).setMessage(messageId).setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.ok) { _, _ ->
            onConfirm()
        }.show()
    }

    override fun onModify(commentId: String, replyMode: Boolean) {
        val title = if (replyMode) getString(R.string.edit_reply) else getString(R.string.edit_comment)
        val hint = if (replyMode) getString(R.string.enter_reply) else getString(R.string.enter_comment)
        val adapter = replyRecyclerView.adapter as CommentRecyclerViewAdapter
        // The comment must be present in the adapter. An unknown id throws at the !! before the
        // dialog opens.
        val edit = adapter.findComment(commentId)!!.edit()
        // Image attachments cannot be changed from this edit dialog.
        CommentEditDialogFragment.show(childFragmentManager, title, hint, edit, attachmentEnabled = false)
    }

    override fun onImageClick(item: Comment) {
        // Clicks on comments without an image path are ignored. The viewer title is the comment's
        // first 20 characters.
        item.imagePath?.let {
            startActivity(
                ContentViewActivity.createImageIntent(
                    requireContext(),
                    item.comment.take(20),
                    it
                )
            )
        }
    }

    override fun onGoodClick(userId: String, commentId: String, commentType: ContentType, position: Int, block: Boolean) {
        activity.runIfLoggedIn {
            // The block flag chooses between blockContent and reportContent. Either way, success
            // toggles the good state of the row at the given position.
            disposables +=
                if (block) {
                    viewModel.blockContent(classType, commentType, commentId)
                        .observeOn(AndroidSchedulers.mainThread())
                } else {
                    viewModel.reportContent(
                        classType,
                        commentType,
                        commentId,
                        userId
                    )
                        .observeOn(AndroidSchedulers.mainThread())
                }
                    .subscribe(
                        {
                            val adapter = replyRecyclerView.adapter as CommentRecyclerViewAdapter
                            adapter.toggleGood(position)
                        },
                        {
                            showToast(it.toErrorMsgId())
                        }
                    )
        }
    }

    override fun onReplyClick(userId: String, commentId: String, isReplyable: Boolean) {
        activity.runIfLoggedIn {
            // The login user's own comments get type 2 and others' get type 4, and this value is
            // passed to the bottom sheet.
            val moreType =
                if (UserRepository.getLoginUserId() == userId) 2
                else 4
            CommentMoreBottomSheetDialogFragment.show(
                this,
                commentId,
                isReplyable,
                userId,
                moreType
            )
        }
    }

    override fun onMoreClick(userId: String, commentId: String) {
        // no-op
    }

    override fun onDelete(commentId: String, isReply: Boolean) {
        // The confirmation text depends on whether the target is a reply. The delete request
        // starts only after OK.
        showConfirmDialog(if (isReply) R.string.reply_delete_confirm else R.string.comment_delete_confirm) {
            disposables +=
                viewModel.deleteComment(classType, commentId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        {
                            val adapter = replyRecyclerView.adapter as CommentRecyclerViewAdapter
                            // Rows are removed by id, not by position, so shifts from earlier
                            // loads do not matter.
                            adapter.removeComment(commentId)
                        },
                        {
                            showToast(it.toErrorMsgId())
                        }
                    )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // dispose() makes the composite unusable, so nothing may be added after this point.
        disposables.dispose()
    }

    /**
     * Attachment clicks either open an in-app viewer for the file's type or fall back to a
     * download.
     */
    private val adapterListener = object : ResourceListener {
        override fun onResourceClick(item: Comment.Resource) {
            // Resources without a file URI or file name are ignored.
            if (item.getFileUri() == null || item.fileName.isNullOrEmpty()) {
                return
            }
            val mimeType: String =
                MimeUtils.getMimeType(item.fileName) ?: ""
            val intent: Intent? =
                ContentViewActivity.createIntentForMime(
                    context!!,
                    item.fileName,
                    item.getFileUri()!!,
                    mimeType,
                    item.fileName
                )
            // A non-null intent means an in-app viewer exists for this type, so no download is
            // started.
            if (intent != null) {
                startActivity(intent)
                return
            }
            val downloader = DownloadHelper(
                context!!,
                this@ReplyListFragment,
                object : DownloadHelper.Listener {
                    override fun onDownloadReady(uri: Uri?, mimeType: String?) {
                        DebugLog.debug(
                            "ReplyListFragment",
                            "Downloaded attachment file name=${item.fileName}, local=$uri, mimeType=$mimeType"
                        )
                        // The completion toast is shown only when the download produced a local
                        // URI.
                        if (uri != null) {
                            showToast(getString(R.string.download_completed_format, item.fileName))
                        }
                    }
                }
            )
            DebugLog.debug("ReplyListFragment", "Download attachment file ${item.getDownloadUri()}")
            // The trailing block shows the in-progress toast for the queued download.
            downloader.enqueue(item.getDownloadUri(), item.fileName, true, true) {
                showToast(R.string.download_in_progress)
            }
            // The downloader is held by the composite, so it is released with the fragment's other
            // subscriptions.
            disposables.add(downloader)
        }
    }

    companion object {
        /**
         * The argument keys here must match the ones read in onCreate and splunkParamLazy.
         */
        fun newInstance(
            classType: ClassType,
            contentId: String,
            commentId: String,
            standalone: Boolean,
            splunkParam: SplunkParams?
        ) =
            ReplyListFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("class_type", classType)
                    putString("content_id", contentId)
                    putString("comment_id", commentId)
                    putBoolean("standalone", standalone)
                    putParcelable("splunk", splunkParam)
                }
            }
    }
}
