/*
 * Shows one open class, found by the content id in its arguments, together with its comments. The
 * view models are shared at activity scope. onViewCreated adds the header, body and comment-write
 * child fragments once. It then wires the scroll fade and the more button, and subscribes to
 * comment events before calling loadDetail. loadDetail binds the children, the writer, the tags
 * and a new feedback fragment, and then loads page 1 of the comments. Later pages are appended to
 * CommentAdapter. Most callbacks from the sheets, dialogs and the adapter call a view model method
 * or open another activity, and errors show as toasts. All subscriptions share one
 * CompositeDisposable, which is disposed in onDestroy.
 */
package com.lanbelor.acropolis.mobile.view.openclass

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.core.net.toUri
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.lanbelor.acropolis.mobile.R
import com.lanbelor.acropolis.mobile.extensions.finishActivity
import com.lanbelor.acropolis.mobile.extensions.runIfLoggedIn
import com.lanbelor.acropolis.mobile.extensions.showToast
import com.lanbelor.acropolis.mobile.extensions.toErrorMsgId
import com.lanbelor.acropolis.mobile.model.data.AcroContent
import com.lanbelor.acropolis.mobile.model.data.Comment
import com.lanbelor.acropolis.mobile.model.data.ContentType
import com.lanbelor.acropolis.mobile.model.data.OpenClassDetail
import com.lanbelor.acropolis.mobile.model.data.OpenClassPreview
import com.lanbelor.acropolis.mobile.query.SplunkParams
import com.lanbelor.acropolis.mobile.repository.UserRepository
import com.lanbelor.acropolis.mobile.util.MimeUtils
import com.lanbelor.acropolis.mobile.view.common.ContentFeedbackFragment
import com.lanbelor.acropolis.mobile.view.common.UserProfileView
import com.lanbelor.acropolis.mobile.view.common.comment.CommentAdapter
import com.lanbelor.acropolis.mobile.view.common.comment.CommentEditDialogFragment
import com.lanbelor.acropolis.mobile.view.common.comment.CommentViewModel
import com.lanbelor.acropolis.mobile.view.common.comment.CommentWriteFragment
import com.lanbelor.acropolis.mobile.view.common.dialog.CommentMoreBottomSheetDialogFragment
import com.lanbelor.acropolis.mobile.view.common.dialog.ReportDialogFragment
import com.lanbelor.acropolis.mobile.view.openclass.authoringtool.AuthoringToolActivity
import com.lanbelor.acropolis.mobile.view.talk.listener.ResourceListener
import com.lanbelor.acropolis.mobile.view.viewer.ContentViewActivity
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.fragment_open_class_detail.*

/**
 * The open class that OpenClassDetailActivity puts in R.id.content, from its preview (content id)
 * and splunk page: the header and body viewers, the writer, tags, the content actions (likes,
 * bookmark, share), the comments and the more sheet (modify and delete for the writer, report for
 * the others). Scrolling past the header fades the activity's app bar in.
 */
class OpenClassDetailFragment : Fragment(), MoreSettingBottomSheetDialogFragment.Listener,
        CommentWriteFragment.Listener, CommentAdapter.CommentListener, CommentMoreBottomSheetDialogFragment.Listener, ResourceListener,
        CommentEditDialogFragment.Listener {

    // Puts the preview and the splunk params in the arguments under the keys that onCreate reads.
    // The splunk params may be null.
    class Factory {
        fun newInstance(preview: OpenClassPreview, splunkParams: SplunkParams?): OpenClassDetailFragment {
            return OpenClassDetailFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("open_class_preview", preview)
                    putParcelable("splunk", splunkParams)
                }
            }
        }
    }

    companion object {
        @JvmField
        val companion = Factory()

        /**
         * The request code onActivityResult checks to reload the class after the authoring tool
         * returns.
         */
        private const val REQUEST_MODIFY = 30
    }

    private lateinit var viewModel: OpenClassViewModel
    private lateinit var commentViewModel: CommentViewModel
    private lateinit var contentId: String
    private var splunkParams: SplunkParams? = null
    // Stays null until the first detail loads, and the more button ignores taps until then.
    private var detail: OpenClassDetail? = null
    private val commentAdapter by lazy { CommentAdapter(this, this, false, false) }
    // Disposed in onDestroy. After that, any disposable added to it is disposed at once.
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both view models come from the activity, not from this fragment.
        viewModel = ViewModelProviders.of(requireActivity()).get(OpenClassViewModel::class.java)
        commentViewModel = ViewModelProviders.of(requireActivity()).get(CommentViewModel::class.java)
        // Falls back to an empty id when the arguments have no preview.
        contentId = requireArguments().getParcelable<OpenClassPreview>("open_class_preview")?.contentId ?: ""
        splunkParams = requireArguments().getParcelable("splunk")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_open_class_detail, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The header frame is checked because the three children are always added together. When
        // the view is recreated, the child manager already holds them. commitNow makes them
        // findable by id immediately, which bindDetail's casts rely on.
        if (childFragmentManager.findFragmentById(R.id.headerFrameLayout) == null) {
            childFragmentManager.beginTransaction()
                    .add(R.id.headerFrameLayout, OpenClassHeaderViewerFragment())
                    .add(R.id.bodyFrameLayout, OpenClassBodyViewerFragment())
                    .add(R.id.commentWriteFrameLayout, CommentWriteFragment())
                    .commitNow()
        }
        commentRecyclerView.layoutManager = LinearLayoutManager(context)
        commentRecyclerView.adapter = commentAdapter
        // The fade progress is scrollY divided by the header height, capped at 1. For example, a
        // 400 px header scrolled 100 px gives 0.25, and scrolled 600 px gives 1. A header not yet
        // measured (height 0) gives 1, which also avoids dividing by zero.
        detailScrollView.setOnScrollChangeListener { _: NestedScrollView, _: Int, scrollY: Int, _: Int, _: Int ->
            val headerHeight = headerFrameLayout.height
            viewModel.setProgress(if (headerHeight > 0) Math.min(1f, scrollY.toFloat() / headerHeight) else 1f)
        }
        moreImageButton.setOnClickListener {
            val openClass = detail?.openClass ?: return@setOnClickListener
            activity.runIfLoggedIn {
                // Passes 0 when the logged-in member wrote the class and 1 otherwise.
                MoreSettingBottomSheetDialogFragment.show(this, openClass.userId,
                        if (UserRepository.getLoginUserId() == openClass.userId) 0 else 1)
            }
        }
        // The safe call skips the update when the view is already gone as the login state arrives.
        disposables.add(viewModel.isLoggedIn()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { loggedIn -> moreImageButton?.visibility = if (loggedIn) View.VISIBLE else View.GONE })
        // An added or deleted comment reloads from page 1, which resets the list. A changed
        // comment or good toggle is patched in place instead.
        disposables.add(commentViewModel.commentAdded
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { loadComments(1) })
        disposables.add(commentViewModel.commentDeleted
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { loadComments(1) })
        disposables.add(commentViewModel.commentChanged
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { commentAdapter.updateComment(it) })
        disposables.add(commentViewModel.commentGoodChanged
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { commentAdapter.toggleGoodById(it) })
        loadDetail()
    }

    private fun loadDetail() {
        // Shows the loading state before the request. A failure replaces the content with the
        // error message.
        progressView.setProgressMode(false)
        disposables.add(viewModel.loadDetail(contentId, splunkParams)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ bindDetail(it) }, { progressView.setErrorMode(it.toErrorMsgId()) }))
    }

    private fun bindDetail(detail: OpenClassDetail) {
        this.detail = detail
        val openClass = detail.openClass
        (childFragmentManager.findFragmentById(R.id.headerFrameLayout) as OpenClassHeaderViewerFragment).updateDetail(detail, false)
        (childFragmentManager.findFragmentById(R.id.bodyFrameLayout) as OpenClassBodyViewerFragment).setOpenClass(detail)
        UserProfileView.bindMemberDefault(userProfileView, openClass.display, false, 2, null)
        hashTagLayout.setHashTags(openClass.hashTags)
        // The feedback fragment is replaced on every load, so a reload after a modification shows
        // fresh counts. Allowing state loss lets a late result commit even after the state has
        // been saved.
        childFragmentManager.beginTransaction()
                .replace(R.id.feedbackFrameLayout, ContentFeedbackFragment.newInstance(AcroContent.ClassType.OpenClass,
                        openClass.contentId, openClass.isGood, openClass.isBookmark, openClass.goodRepresentName,
                        openClass.userId, openClass.goodCount))
                .commitNowAllowingStateLoss()
        progressView.showContent()
        // Comments load only after a detail has bound, always starting at page 1.
        loadComments(1)
    }

    private fun loadComments(page: Int) {
        disposables.add(commentViewModel.loadComments(AcroContent.ClassType.OpenClass, contentId, page, commentViewModel.currentSort)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // Page 1 empties the list first, so a reload replaces the rows instead of
                    // doubling them. Later pages only append.
                    if (page == 1) {
                        commentAdapter.clear()
                    }
                    commentAdapter.appendResult(it)
                    // The heading shows the total from paging, not the number of rows loaded.
                    commentCountTextView?.text = getString(R.string.open_class_comment_count_format, it.paging.count)
                }, { showToast(it.toErrorMsgId()) }))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The authoring tool answers RESULT_OK after a modification: show the stored class again.
        if (requestCode == REQUEST_MODIFY && resultCode == Activity.RESULT_OK) {
            // Reloading also rebinds the feedback fragment and reloads page 1 of the comments.
            loadDetail()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
    }

    // ---- the more sheet

    override fun onModify() {
        // The result comes back through onActivityResult under REQUEST_MODIFY.
        startActivityForResult(Intent(context, AuthoringToolActivity::class.java).putExtra("content_id", contentId), REQUEST_MODIFY)
    }

    override fun onDelete() {
        // Closes the activity only after the server confirms the removal. A failure leaves the
        // screen open with a toast.
        confirm(R.string.open_class_delete_confirm) {
            disposables.add(viewModel.removeOpenClass(contentId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ finishActivity() }, { showToast(it.toErrorMsgId()) }))
        }
    }

    // The action runs only on OK. Cancel just closes the dialog.
    private fun confirm(messageId: Int, action: () -> Unit) {
        AlertDialog.Builder(requireContext())
                .setMessage(messageId)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok) { _, _ -> action() }
                .show()
    }

    override fun onReport(targetUserId: String) {
        // A report on the class itself uses ContentType.DETAIL and the class's content id.
        ReportDialogFragment.show(childFragmentManager, AcroContent.ClassType.OpenClass, ContentType.DETAIL, contentId, targetUserId)
    }

    // ---- comments

    override fun onWriteComment(comment: String, imageUri: Uri?) {
        // On success the input is reset and page 1 is reloaded. On failure the text stays in the
        // input.
        activity.runIfLoggedIn {
            disposables.add(commentViewModel.addComment(AcroContent.ClassType.OpenClass, contentId, comment, imageUri)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({
                        (childFragmentManager.findFragmentById(R.id.commentWriteFrameLayout) as CommentWriteFragment).resetInput()
                        loadComments(1)
                    }, { showToast(it.toErrorMsgId()) }))
        }
    }

    override fun onLoadMore(page: Int) {
        // The adapter's page number goes straight to loadComments. Any page other than 1 appends.
        loadComments(page)
    }

    override fun onReplyClick(userId: String, commentId: String, isReply: Boolean) {
        activity.runIfLoggedIn {
            // Passes 2 for the member's own comment and 4 for anyone else's.
            CommentMoreBottomSheetDialogFragment.show(this, commentId, isReply, userId, if (UserRepository.getLoginUserId() == userId) 2 else 4)
        }
    }

    /** The comment's reply thread, as the knowledge comment panel opens it. */
    override fun onMoreClick(userId: String, commentId: String) {
        activity.runIfLoggedIn {
            startActivity(Intent(context, com.lanbelor.acropolis.mobile.view.common.comment.ReplyListActivity::class.java)
                .putExtra("class_type", AcroContent.ClassType.OpenClass)
                .putExtra("content_id", contentId)
                .putExtra("comment_id", commentId))
        }
    }

    override fun onImageClick(comment: Comment) {
        comment.imagePath?.let {
            // Comments without an image do nothing. The viewer title is the first 20 characters of
            // the comment text.
            startActivity(ContentViewActivity.createImageIntent(requireContext(), comment.comment.take(20), it))
        }
    }

    /** A comment's file opens in the viewer that takes its type, as in the comment thread. */
    override fun onResourceClick(resource: Comment.Resource) {
        // A resource without a file uri is ignored. A missing file name or unknown mime type
        // becomes an empty string, and nothing starts when no intent is built.
        val uri = resource.getFileUri() ?: return
        ContentViewActivity.createIntentForMime(requireContext(), resource.fileName ?: "", uri,
                MimeUtils.getMimeType(resource.fileName) ?: "", resource.fileName)?.let { startActivity(it) }
    }

    override fun onGoodClick(userId: String, commentId: String, contentType: ContentType, position: Int, isGood: Boolean) {
        activity.runIfLoggedIn {
            disposables.add((if (isGood) commentViewModel.blockContent(AcroContent.ClassType.OpenClass, contentType, commentId)
                    else commentViewModel.reportContent(AcroContent.ClassType.OpenClass, contentType, commentId, userId))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({}, { showToast(it.toErrorMsgId()) }))
        }
    }

    override fun onReport(commentId: String, replyMode: Boolean, targetUserId: String) {
        // replyMode decides whether the report targets a REPLY or a COMMENT.
        ReportDialogFragment.show(childFragmentManager, AcroContent.ClassType.OpenClass,
                if (replyMode) ContentType.REPLY else ContentType.COMMENT, commentId, targetUserId)
    }

    /** Editing a comment goes through the comment edit dialog of the comment screens. */
    override fun onModify(commentId: String, replyMode: Boolean) {
        // A comment no longer in the adapter opens no dialog.
        val edit = commentAdapter.findComment(commentId)?.edit() ?: return
        CommentEditDialogFragment.show(childFragmentManager, getString(if (replyMode) R.string.edit_reply else R.string.edit_comment),
                getString(if (replyMode) R.string.enter_reply else R.string.enter_comment), edit, attachmentEnabled = false)
    }

    override fun onEditConfirmed(commentEdit: Comment.Edit, dialog: Dialog) {
        // A thumbnail uri is sent only when the thumbnail changed, and null otherwise. The dialog
        // closes only on success, so a failed save can be retried.
        disposables.add(commentViewModel.updateComment(AcroContent.ClassType.OpenClass, commentEdit.commentId, commentEdit.comment,
                commentEdit.isImageDeleted, if (commentEdit.isThumbnailChanged) commentEdit.thumbnail?.toUri() else null)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ dialog.dismiss() }, { showToast(it.toErrorMsgId()) }))
    }

    override fun onDelete(commentId: String, replyMode: Boolean) {
        // This subscription only reports errors. The list itself is reloaded by the commentDeleted
        // subscription.
        confirm(if (replyMode) R.string.reply_delete_confirm else R.string.comment_delete_confirm) {
            disposables.add(commentViewModel.deleteComment(AcroContent.ClassType.OpenClass, commentId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({}, { showToast(it.toErrorMsgId()) }))
        }
    }
}
