/*
 * Shows the detail panel under a knowledge video: title, tutor, counts, date, hashtags,
 * description, quiz button, a child feedback fragment and a paged, sortable comment list. Both
 * view models are taken from the activity scope in onCreate. The host must call bindKnowledge
 * after the view exists; bindKnowledge stores the knowledge, starts the comment-change
 * subscriptions and loads page 1. Comment actions (write, edit, delete, report, sort, paging) go
 * through CommentViewModel, and their results are applied to the RecyclerView adapter on the main
 * thread. Every Rx subscription goes into one CompositeDisposable, which is cleared when the view
 * is destroyed and disposed when the fragment is destroyed.
 */
package com.lanbelor.acropolis.mobile.view.common.video

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.constraintlayout.widget.Group
import androidx.core.os.ConfigurationCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

import com.lanbelor.acropolis.mobile.R
import com.lanbelor.acropolis.mobile.extensions.addFragmentToFragment
import com.lanbelor.acropolis.mobile.extensions.checkLogin
import com.lanbelor.acropolis.mobile.extensions.runIfLoggedIn
import com.lanbelor.acropolis.mobile.extensions.setNumberFormatText
import com.lanbelor.acropolis.mobile.extensions.showToast
import com.lanbelor.acropolis.mobile.extensions.toErrorMsgId
import com.lanbelor.acropolis.mobile.model.data.AcroContent
import com.lanbelor.acropolis.mobile.model.data.Comment
import com.lanbelor.acropolis.mobile.model.data.CommentSort
import com.lanbelor.acropolis.mobile.model.data.ContentType
import com.lanbelor.acropolis.mobile.model.data.Knowledge
import com.lanbelor.acropolis.mobile.repository.UserRepository
import com.lanbelor.acropolis.mobile.util.DateFormats
import com.lanbelor.acropolis.mobile.util.DebugLog
import com.lanbelor.acropolis.mobile.view.common.ContentFeedbackFragment
import com.lanbelor.acropolis.mobile.view.common.MaxHeightRecyclerView
import com.lanbelor.acropolis.mobile.view.common.NestedScrollView2
import com.lanbelor.acropolis.mobile.view.common.ProgressDialogHelper
import com.lanbelor.acropolis.mobile.view.common.ProgressView
import com.lanbelor.acropolis.mobile.view.common.comment.CommentAdapter as CommentRecyclerViewAdapter
import com.lanbelor.acropolis.mobile.view.common.comment.CommentEditDialogFragment
import com.lanbelor.acropolis.mobile.view.common.comment.CommentViewModel
import com.lanbelor.acropolis.mobile.view.common.comment.CommentWriteFragment
import com.lanbelor.acropolis.mobile.view.common.comment.ReplyListActivity
import com.lanbelor.acropolis.mobile.view.common.dialog.ChoiceBottomSheetDialogFragment
import com.lanbelor.acropolis.mobile.view.common.dialog.CommentMoreBottomSheetDialogFragment
import com.lanbelor.acropolis.mobile.view.common.dialog.ReportDialogFragment
import com.lanbelor.acropolis.mobile.view.common.hashtag.HashTagLayout
import com.lanbelor.acropolis.mobile.view.knowledge.KnowledgeViewModel
import com.lanbelor.acropolis.mobile.view.openclass.CommentLimitDialog
import com.lanbelor.acropolis.mobile.view.quiz.QuizActivity
import com.lanbelor.acropolis.mobile.view.talk.listener.ResourceListener
import com.lanbelor.acropolis.mobile.view.viewer.ContentViewActivity

/**
 * Acts as the listener for four sources: the child CommentWriteFragment's write events, the
 * comment adapter's row actions, the bottom-sheet menu actions and the edit dialog's confirmation.
 */
class VideoPlayerFragment : Fragment(),
        CommentWriteFragment.Listener,
        CommentRecyclerViewAdapter.CommentListener,
        CommentMoreBottomSheetDialogFragment.Listener,
        CommentEditDialogFragment.Listener
{
    // Scoped to the activity, so its knowledge is shared with the host; knowledge stays null until
    // bindKnowledge runs, and several handlers below return early while it is null.
    private lateinit var mViewModel: KnowledgeViewModel
    private lateinit var mCommentViewModel: CommentViewModel

    // Created on the first bind only; later binds rebind this same instance, so feedbackLayout
    // never receives a second child fragment.
    private var feedbackFragment: ContentFeedbackFragment? = null

    // clear() in onDestroyView and clearReplies leaves the container usable for later adds, while
    // dispose() in onDestroy makes RxJava dispose anything added afterwards straight away.
    private val disposables = CompositeDisposable()

    // Subscribes to the view-model streams that report single-comment changes, so the list can be
    // patched in place without reloading a page. It is called from bindKnowledge, and clearReplies
    // or onDestroyView drop these subscriptions again.
    private fun observeCommentViewModel() {
        disposables.add(mCommentViewModel.commentAdded
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    // Each handler fetches the adapter from the current view at event time instead
                    // of keeping a reference, so it always works on the adapter created in
                    // onCreateView.
                    requireView().findViewById<MaxHeightRecyclerView>(R.id.replyRecyclerView).let { replyRecyclerView ->
                        val adapter = replyRecyclerView.adapter as CommentRecyclerViewAdapter
                        adapter.addComment(it)
                    }

                })

        disposables.add(mCommentViewModel.commentChanged
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    requireView().findViewById<MaxHeightRecyclerView>(R.id.replyRecyclerView).let { replyRecyclerView ->
                        val adapter = replyRecyclerView.adapter as CommentRecyclerViewAdapter
                        adapter.updateComment(it)
                    }
                })

        disposables.add(mCommentViewModel.commentDeleted
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    requireView().findViewById<MaxHeightRecyclerView>(R.id.replyRecyclerView).let { replyRecyclerView ->
                        val adapter = replyRecyclerView.adapter as CommentRecyclerViewAdapter
                        adapter.removeComment(it)
                    }
                })

        disposables.add(mCommentViewModel.commentGoodChanged
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    requireView().findViewById<MaxHeightRecyclerView>(R.id.replyRecyclerView).let { replyRecyclerView ->
                        val adapter = replyRecyclerView.adapter as CommentRecyclerViewAdapter
                        adapter.toggleGoodById(it)
                    }
                })

        // Login changes either reload the comments or hide them; see onLoginChanged.
        disposables.add(mCommentViewModel.loginStatus
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    onLoginChanged(it)
                })

        // Only ever shows the label; its starting visibility comes from isFirstEnd in
        // bindKnowledge.
        disposables.add(mViewModel.viewFirstEnd
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    requireView().findViewById<TextView>(R.id.viewCompletedTextView).visibility = View.VISIBLE
                })
    }

    // Page 1 means a fresh load: the adapter is emptied and the bottom container switched to
    // progress when the request is subscribed, and the result replaces the list; any other page is
    // appended. For example, a sort change calls this with page 1, while onLoadMore passes the
    // adapter's nextPage, say 3, which appends. Nothing happens while no knowledge is bound.
    private fun loadComments(page: Int, sort: CommentSort) {
        val knowledge = mViewModel.knowledge ?: return
        val disposable = mCommentViewModel.loadComments(AcroContent.ClassType.Knowledge, knowledge.contentId, page, sort)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    if (page == 1) {
                        requireView().findViewById<MaxHeightRecyclerView>(R.id.replyRecyclerView).let { replyRecyclerView ->
                            val adapter = replyRecyclerView.adapter as CommentRecyclerViewAdapter
                            adapter.clear()
                        }
                        requireView().findViewById<ProgressView>(R.id.bottomProgressView).setProgressMode(false)
                    }
                }
                .subscribe({
                    // A total of zero hides the whole bottom container rather than showing an
                    // empty list, and the reply count text keeps its previous value in that case.
                    val totalCount = it.paging.count

                    if (totalCount == 0) {
                        requireView().findViewById<ProgressView>(R.id.bottomProgressView).visibility = View.GONE
                    } else {
                        requireView().findViewById<ProgressView>(R.id.bottomProgressView).showContent()

                        requireView().findViewById<MaxHeightRecyclerView>(R.id.replyRecyclerView).let { replyRecyclerView ->
                            val adapter = replyRecyclerView.adapter as CommentRecyclerViewAdapter

                            if (page == 1)
                                adapter.setResult(it)
                            else
                                adapter.appendResult(it)
                        }

                        // The "%,d" pattern groups digits by the default locale, e.g. 12345
                        // becomes "12,345" in English locales.
                        requireView().findViewById<TextView>(R.id.replyCountTextView).text = String.format("%,d", totalCount)
                    }
                }, {
                    DebugLog.errorWithThrowable(TAG, "Failed get knowledge comment list.", it)
                    // A failed first page turns the container into an error view whose retry
                    // reloads page 1, reading currentSort at retry time so a sort changed in the
                    // meantime is honoured. A failed later page keeps the rows already shown,
                    // passes the failure back through loadMoreWithDelay and shows a toast.
                    if (page == 1)
                        requireView().findViewById<ProgressView>(R.id.bottomProgressView).let { container ->
                            container.setErrorMode(it.toErrorMsgId()).setActionBlock {
                                loadComments(1, mCommentViewModel.currentSort)
                            }
                        }
                    else
                        requireView().findViewById<MaxHeightRecyclerView>(R.id.replyRecyclerView).let { replyRecyclerView ->
                            val adapter = replyRecyclerView.adapter as CommentRecyclerViewAdapter
                            adapter.loadMoreWithDelay()
                            showToast(it.toErrorMsgId())
                        }
                })
        // Tracked so the request is cancelled together with the view.
        disposables.add(disposable)
    }

    // The reply header group is visible only while logged in. Logging in reloads page 1 with the
    // current sort; logging out leaves the bottom container in empty mode with a blank title.
    private fun onLoginChanged(isLogin: Boolean) {
        DebugLog.debug(TAG, "Changed login status. isLogin=$isLogin")
        requireView().findViewById<Group>(R.id.replyHeadGroup).apply {
            visibility = if (isLogin) View.VISIBLE else View.GONE
        }

        if (isLogin) {
            loadComments(1, mCommentViewModel.currentSort)
        } else {
            requireView().findViewById<ProgressView>(R.id.bottomProgressView).let { container ->
                container.setEmptyMode().setTitle("")
            }
        }
    }

    private fun setCommentSortText(name: String) {
        requireView().findViewById<TextView>(R.id.commentSortTextView).text = name
    }

    // Cancel has no listener and only closes the dialog; confirmAction runs only when OK is
    // pressed.
    private fun showConfirmDialog(messageId: Int, confirmAction: () -> Unit) {
        AlertDialog.Builder(requireContext())
                .setMessage(messageId)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, DialogInterface.OnClickListener { _, _ ->
                    confirmAction()
                })
                .show()
    }

    // Each option's index is its position in sortNames, and that index is passed unchanged to
    // setSortIndex before page 1 is reloaded with the new sort.
    private fun showSortDialog() {
        val displayValues = mCommentViewModel.sortNames.mapIndexed { index, el ->
            ChoiceBottomSheetDialogFragment.ChoiceOption(index, el)
        }.toTypedArray()

        val fragmentManager = parentFragmentManager
        ChoiceBottomSheetDialogFragment.show(
                "comment_sort",
                fragmentManager, displayValues,
                object : ChoiceBottomSheetDialogFragment.ChoiceListener {
                    override fun onChoiceSelected(index: Int, type: Int) {
                        mCommentViewModel.setSortIndex(index)
                        loadComments(1, mCommentViewModel.currentSort)
                    }
                }
        )
    }

    override fun onEditComment(text: String, photoUri: Uri?) {
        super<CommentWriteFragment.Listener>.onEditComment(text, photoUri)
    }

    // The photo URI is sent only when the thumbnail was changed and is non-null; image removal is
    // signalled separately through isImageDeleted. The progress dialog is closed in doFinally on
    // both success and failure, but the edit dialog closes only on success, so after an error
    // toast the user can still retry.
    override fun onEditConfirmed(commentEdit: Comment.Edit, dialog: Dialog) {
        val progressDialog = ProgressDialogHelper.showDialogFromId(requireContext(), R.string.registering)

        val photoUri = if (commentEdit.isThumbnailChanged && commentEdit.thumbnail != null) {
            Uri.parse(commentEdit.thumbnail)
        } else {
            null
        }
        val disposable = mCommentViewModel.updateComment(
                AcroContent.ClassType.Knowledge,
                commentEdit.commentId,
                commentEdit.comment,
                commentEdit.isImageDeleted, photoUri
        )
                .observeOn(AndroidSchedulers.mainThread())
                .doFinally {
                    progressDialog.dismiss()
                }
                .subscribe({
                    dialog.dismiss()
                }, {
                    showToast(it.toErrorMsgId())
                })
        disposables.add(disposable)
    }

    // isReply selects whether the report targets a REPLY or a COMMENT.
    override fun onReport(commentId: String, isReply: Boolean, targetUserId: String) {
        ReportDialogFragment.show(parentFragmentManager,
                AcroContent.ClassType.Knowledge,
                if (isReply) ContentType.REPLY else ContentType.COMMENT,
                commentId,
                targetUserId)
    }

    // Clears every tracked subscription, including the comment-stream observers and the sort-name
    // observer from onActivityCreated, and then empties the list. A later bindKnowledge restarts
    // the comment streams but not the sort-name subscription.
    fun clearReplies() {
        disposables.clear()

        requireView().findViewById<MaxHeightRecyclerView>(R.id.replyRecyclerView).let { replyRecyclerView ->
            val adapter = replyRecyclerView.adapter as CommentRecyclerViewAdapter
            adapter.clear()
        }
    }

    // A comment without a photo needs at least 30 characters once leading and trailing whitespace
    // is trimmed. For example, "  great video  " trims to 11 and opens the limit dialog, while the
    // same text with a photo is sent. The length check runs before the login check.
    override fun onWriteComment(text: String, photoUri: Uri?) {
        val knowledge = mViewModel.knowledge ?: return

        if (TextUtils.getTrimmedLength(text) < 30 && photoUri == null) {
            CommentLimitDialog.companion.showDialog(childFragmentManager)
            return
        }

        activity.runIfLoggedIn {
            val progressDialog = ProgressDialogHelper.showDialogFromId(requireContext(), R.string.registering)

            val disposable = mCommentViewModel.addComment(AcroContent.ClassType.Knowledge, knowledge.contentId, text, photoUri)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally {
                        progressDialog.dismiss()
                    }
                    .subscribe({
                        // After a successful post, the sort is reset to index 0 and page 1 is
                        // reloaded, the input is cleared, and the scroll view jumps to the reply
                        // count so the list is in view.
                        mCommentViewModel.setSortIndex(0)
                        loadComments(1, mCommentViewModel.currentSort)

                        (childFragmentManager.findFragmentById(R.id.commentWriteFragment) as CommentWriteFragment).resetInput()

                        requireView().findViewById<NestedScrollView2>(R.id.contentNestedScrollView).let { scrollView ->
                            requireView().findViewById<TextView>(R.id.replyCountTextView).let { titleView ->
                                scrollView.scrollTo(0, titleView.y.toInt())
                            }
                        }
                    }, {
                        showToast(it.toErrorMsgId())
                    })
            disposables.add(disposable)
        }
    }

    // The commentId must belong to a row the adapter currently holds, otherwise the !! below
    // throws. replyMode only selects the dialog texts, and the edit dialog is opened without
    // attachments.
    override fun onModify(commentId: String, replyMode: Boolean) {
        val editDialogTitle = getString(if (replyMode) R.string.edit_reply else R.string.edit_comment)
        val editDialogDescription = getString(if (replyMode) R.string.enter_reply else R.string.enter_comment)

        val target = requireView().findViewById<MaxHeightRecyclerView>(R.id.replyRecyclerView)
                .let {
                    val adapter = it.adapter as CommentRecyclerViewAdapter
                    adapter.findComment(commentId)
                }!!
        CommentEditDialogFragment.show(childFragmentManager,
                editDialogTitle,
                editDialogDescription,
                target.edit(),
                attachmentEnabled = false)
    }

    // Needs the view to exist, since every field is written through requireView. It also restarts
    // the comment-change subscriptions, creates or rebinds the feedback fragment, fills the header
    // from the knowledge and finally loads page 1 of the comments.
    fun bindKnowledge(knowledge: Knowledge) {
        DebugLog.debug(TAG, "Get mKnowledge detail contentId=${knowledge.contentId}, eduTime=${knowledge.currentEduTime}, title=${knowledge.title}")
        observeCommentViewModel()

        mViewModel.knowledge = knowledge

        if (feedbackFragment == null) {
            feedbackFragment = ContentFeedbackFragment.newInstance(AcroContent.ClassType.Knowledge,
                    knowledge.contentId,
                    knowledge.isGood,
                    knowledge.isBookmark,
                    knowledge.goodRepresentName,
                    knowledge.userId,
                    knowledge.goodCount)

            addFragmentToFragment(feedbackFragment!!, R.id.feedbackLayout)
        } else {
            feedbackFragment!!.bindContent(AcroContent.ClassType.Knowledge,
                    knowledge.contentId,
                    knowledge.isGood,
                    knowledge.isBookmark,
                    knowledge.goodRepresentName,
                    knowledge.userId,
                    knowledge.goodCount)
        }

        // The first locale of the current configuration picks the language of the localized title
        // and description.
        val locale = ConfigurationCompat.getLocales(resources.configuration).get(0)

        requireView().findViewById<TextView>(R.id.titleTextView).text = knowledge.title(locale)
        requireView().findViewById<TextView>(R.id.userNicknameTextView).text = knowledge.tutorName
        requireView().findViewById<TextView>(R.id.viewCountTextView).let { viewCountTextView ->
            viewCountTextView.setNumberFormatText(knowledge.viewCount)
        }
        // The creation date is formatted with the shared dot-separated date format.
        requireView().findViewById<TextView>(R.id.dateTextView).text = DateFormats.INSTANCE.dotDateFormat().format(knowledge.createDate)

        requireView().findViewById<HashTagLayout>(R.id.hashTagLayout).let {
            it.setHashTags(knowledge.hashTags)
        }
        requireView().findViewById<TextView>(R.id.contentTextView).text = knowledge.descriptionForDetail(locale)

        requireView().findViewById<Button>(R.id.quizButton).let { quizButton ->
            quizButton.visibility = if (knowledge.includeQuiz) View.VISIBLE else View.GONE
        }

        requireView().findViewById<TextView>(R.id.viewCompletedTextView).let { viewCompletedTextView ->
            viewCompletedTextView.visibility = if (knowledge.isFirstEnd) View.VISIBLE else View.GONE
        }

        loadComments(1, mCommentViewModel.currentSort)
    }

    // Nothing happens for comments without an image; the viewer title is the first 20 characters
    // of the comment text.
    override fun onImageClick(item: Comment) {
        item.imagePath?.let {
            startActivity(ContentViewActivity.createImageIntent(requireContext(), item.comment.take(20), it))
        }
    }

    override fun onGoodClick(userId: String, commentId: String, commentType: ContentType, position: Int, isChecked: Boolean) {
        activity.runIfLoggedIn {
            // isChecked decides which view-model call is made; success is ignored and only a
            // failure is shown, as a toast.
            val disposable = if (isChecked) {
                mCommentViewModel.blockContent(AcroContent.ClassType.Knowledge, commentType, commentId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({}, { exception ->
                            showToast(exception.toErrorMsgId())
                        })
            } else {
                mCommentViewModel.reportContent(AcroContent.ClassType.Knowledge, commentType, commentId, userId)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({}, { exception ->
                            showToast(exception.toErrorMsgId())
                        })
            }
            disposables.add(disposable)
        }
    }

    // Both view models come from the activity's provider, so the host and sibling fragments get
    // the same instances; this runs before any method here can use them.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewModel = ViewModelProviders.of(requireActivity()).get(KnowledgeViewModel::class.java)
        mCommentViewModel = ViewModelProviders.of(requireActivity()).get(CommentViewModel::class.java)
    }

    // Keeps the sort label in step with the view model's current sort name.
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        disposables.add(mCommentViewModel.commentSortName
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    setCommentSortText(it)
                })
    }

    // Inflates the layout and wires up views that do not depend on the knowledge: the quiz button,
    // the comment list and its adapter, the progress container and the sort label.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_bottom, container, false)
        // The quiz opens only after the login check passes and only when a knowledge is bound.
        view.findViewById<Button>(R.id.quizButton).setOnClickListener {
            checkLogin {
                mViewModel.knowledge?.let {
                    startActivity(QuizActivity.createNormalIntent(requireContext(), it.contentId))
                }
            }
        }

        view.findViewById<MaxHeightRecyclerView>(R.id.replyRecyclerView).let { replyRecyclerView ->
            replyRecyclerView.layoutManager = LinearLayoutManager(replyRecyclerView.context)
            // The fragment itself is the adapter's comment listener, and resource clicks are
            // ignored.
            replyRecyclerView.adapter = CommentRecyclerViewAdapter(this, object : ResourceListener {
                override fun onResourceClick(resource: Comment.Resource) {}
            }, false, false)
            view.findViewById<NestedScrollView2>(R.id.contentNestedScrollView).let {
                replyRecyclerView.addItemDecoration(DividerItemDecoration(replyRecyclerView.context, DividerItemDecoration.VERTICAL))

                // Limit the comment list to the height of the scroll container once it is measured
                replyRecyclerView.post {
                    DebugLog.debug(TAG, "setMaxHeight> height = ${it.measuredHeight}")
                    replyRecyclerView.setMaxHeight(it.measuredHeight)
                }
            }
        }

        // Links the list to the container whose progress, error, empty and content modes
        // loadComments switches between.
        view.findViewById<ProgressView>(R.id.bottomProgressView).let { container ->
            container.attachView(view.findViewById<MaxHeightRecyclerView>(R.id.replyRecyclerView))
        }

        view.findViewById<TextView>(R.id.commentSortTextView).let { view ->
            view.setOnClickListener {
                showSortDialog()
            }

        }
        return view
    }

    // Final teardown; after dispose, any later add is disposed at once.
    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
    }

    // Clearing here stops every handler that calls requireView before the view is gone, while the
    // container stays reusable if a new view is created.
    override fun onDestroyView() {
        super.onDestroyView()
        disposables.clear()
    }

    // The last argument depends only on whether the comment's author is the logged-in user.
    override fun onReplyClick(userId: String, commentId: String, isReply: Boolean) {
        activity.runIfLoggedIn {
            CommentMoreBottomSheetDialogFragment.show(this, commentId, isReply, userId, if (UserRepository.getLoginUserId() == userId) 2 else 4)
        }
    }

    // Opens the reply list for one comment, identified by class type, content id and comment id;
    // it does nothing while no knowledge is bound.
    override fun onMoreClick(userId: String, commentId: String) {
        val knowledge = mViewModel.knowledge ?: return
        activity.runIfLoggedIn {
            val intent = Intent(context, ReplyListActivity::class.java).apply {
                putExtra("class_type", AcroContent.ClassType.Knowledge)
                putExtra("content_id", knowledge.contentId)
                putExtra("comment_id", commentId)
            }
            startActivity(intent)
        }
    }

    // Deletion starts only after confirmation. The success handler leaves the adapter alone; rows
    // are removed here only through the commentDeleted subscription.
    override fun onDelete(commentId: String, isReply: Boolean) {

        showConfirmDialog(if (isReply) R.string.reply_delete_confirm else R.string.comment_delete_confirm) {
            val disposable = mCommentViewModel.deleteComment(AcroContent.ClassType.Knowledge, commentId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({}, {
                        showToast(it.toErrorMsgId())
                    })
            disposables.add(disposable)
        }
    }

    // The page argument is ignored; the next page number comes from the adapter.
    override fun onLoadMore(page: Int) {
        requireView().findViewById<MaxHeightRecyclerView>(R.id.replyRecyclerView).let { replyRecyclerView ->
            val adapter = replyRecyclerView.adapter as CommentRecyclerViewAdapter
            val nextPage = adapter.nextPage
            loadComments(nextPage, mCommentViewModel.currentSort)
        }
    }

    // The loading helpers use the nullable view, so calling them while no view exists does
    // nothing.
    fun showLoading() {
        view?.findViewById<ProgressView>(R.id.loadingProgressBar)?.showContent()
    }

    fun hideLoading() {
        view?.findViewById<ProgressView>(R.id.loadingProgressBar)?.let {
            it.visibility = View.GONE
        }
    }

    fun showLoadingError(messageId: Int) {
        view?.findViewById<ProgressView>(R.id.loadingProgressBar)?.let {
            it.setErrorMode(messageId)
        }
    }

    // The fragment takes no arguments; all its content arrives later through bindKnowledge.
    companion object {
        private const val TAG = "VideoPlayerFragment"

        fun createInstance(): VideoPlayerFragment {
            return VideoPlayerFragment()
        }
    }
}
