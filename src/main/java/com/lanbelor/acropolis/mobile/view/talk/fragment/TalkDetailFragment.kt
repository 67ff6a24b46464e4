/*
 * Runs the detail screen for one talk. onViewCreated puts the header views into an empty
 * ProgressView state, wires the buttons, starts the comment-count stream and loads the talk detail
 * through the activity-scoped TalkViewModel; onTalkDetailFetched then stores the talk and fills
 * the header. Child fragments for comment writing, replying and detail editing live in frames
 * inside this view, and the visibility of those frames is the only record of which panel is open.
 * Every Rx subscription goes into one CompositeDisposable, which is cleared in onDestroyView. The
 * CommentWriteFragment child must attach before any comment is saved or the reply panel is closed,
 * because mCommentWriteFragment is lateinit.
 */
package com.lanbelor.acropolis.mobile.view.talk.fragment

import android.app.Dialog
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.AutoTransition
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import com.lanbelor.acropolis.mobile.view.talk.talkPasswordError
import com.lanbelor.acropolis.mobile.R
import com.lanbelor.acropolis.mobile.ViewIds
import com.lanbelor.acropolis.mobile.model.data.Comment
import com.lanbelor.acropolis.mobile.model.data.Talk
import com.lanbelor.acropolis.mobile.model.data.TalkDetail
import com.lanbelor.acropolis.mobile.query.SplunkParams
import com.lanbelor.acropolis.mobile.repository.UserRepository
import com.lanbelor.acropolis.mobile.util.AppPreferences
import com.lanbelor.acropolis.mobile.util.DebugLog
import com.lanbelor.acropolis.mobile.util.DisplayUtils
import com.lanbelor.acropolis.mobile.util.Optional
import com.lanbelor.acropolis.mobile.extensions.addFragmentToFragment
import com.lanbelor.acropolis.mobile.extensions.finishActivity
import com.lanbelor.acropolis.mobile.extensions.observeKeyboardStatus
import com.lanbelor.acropolis.mobile.extensions.hideKeyboard
import com.lanbelor.acropolis.mobile.extensions.setBackgroundColorFromId
import com.lanbelor.acropolis.mobile.extensions.showToast
import com.lanbelor.acropolis.mobile.extensions.toErrorMsgId
import com.lanbelor.acropolis.mobile.view.common.ProgressDialogHelper
import com.lanbelor.acropolis.mobile.view.common.ProgressView
import com.lanbelor.acropolis.mobile.view.common.comment.CommentViewModel
import com.lanbelor.acropolis.mobile.view.common.comment.CommentWriteFragment
import com.lanbelor.acropolis.mobile.view.common.hashtag.HashTagLayout
import com.lanbelor.acropolis.mobile.view.talk.TalkCommentRankingActivity
import com.lanbelor.acropolis.mobile.view.talk.TalkFolderActivity
import com.lanbelor.acropolis.mobile.view.talk.TalkViewModel
import com.lanbelor.acropolis.mobile.view.talk.adapter.TalkImageBinder
import com.lanbelor.acropolis.mobile.view.talk.dialog.PasswordConfirmDialogFragment
import com.lanbelor.acropolis.mobile.view.talk.dialog.LeaveTalkConfirmDialogFragment as TalkExitDialogFragment
import com.lanbelor.acropolis.mobile.view.talk.fragment.TalkReplyWriteFragment as ReplyWriteFragment
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.BiFunction
import io.reactivex.rxkotlin.addTo
import java.util.HashMap

/**
 * Listens to its child fragments and dialogs (comment write and list, reply, detail edit, password
 * and leave dialogs) and sends each callback to TalkViewModel or to a change in the panels it
 * shows.
 */
class TalkDetailFragment : Fragment(),
    TalkImageBinder,
    CommentWriteFragment.Listener,
    TalkCommentListFragment.Listener,
    PasswordConfirmDialogFragment.Listener,
    ReplyWriteFragment.OnReplyFragmentListener,
    TalkExitDialogFragment.Listener,
    TalkDetailEditFragment.OnDetailEditFragmentListener {

    companion object {
        private val TAG = TalkDetailFragment::class.java.simpleName

        private const val ARG_TALK_ID = "arg.TALK_ID"
        private const val ARG_SPLUNK = "arg.SPLUNK"

        /**
         * Both values are kept in the fragment arguments so they survive recreation; splunk may be
         * null and is passed unchanged to fetchTalkDetail.
         */
        fun newInstance(talkId: String, splunk: SplunkParams?): TalkDetailFragment =
            TalkDetailFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_TALK_ID, talkId)
                    putParcelable(ARG_SPLUNK, splunk)
                }
            }
    }

    /**
     * The last talk fetched, null until the first fetch succeeds; the exit dialog title,
     * toApplication and the photo reload in setDetailVisible read it.
     */
    private var talk: Talk? = null
    /**
     * Assigned only in onAttachFragment; reading it before the CommentWriteFragment child has
     * attached throws UninitializedPropertyAccessException.
     */
    private lateinit var mCommentWriteFragment: CommentWriteFragment
    /**
     * Created on the first reply and reused afterwards; onCommentSelected only rebinds it with the
     * new comment.
     */
    private var replyWriteFragment: ReplyWriteFragment? = null
    private var detailEditFragment: TalkDetailEditFragment? = null
    /**
     * This and memberListFragment are stored only so hasOpenDialog can tell whether either one is
     * still showing.
     */
    private var passwordConfirmDialog: PasswordConfirmDialogFragment? = null
    private var memberListFragment: TalkMemberListFragment? = null

    /**
     * Scoped to the activity, so other fragments of the same activity get this same TalkViewModel
     * instance.
     */
    private val mTalkViewModel: TalkViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(TalkViewModel::class.java)
    }

    private val commentViewModel: CommentViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(CommentViewModel::class.java)
    }

    /**
     * Cleared rather than disposed in onDestroyView, so the same container keeps accepting
     * subscriptions if the view is created again.
     */
    private val disposables = CompositeDisposable()

    /**
     * The !! throws if the argument is absent; newInstance always puts it there.
     */
    private val mContentId by lazy { requireArguments().getString(ARG_TALK_ID)!! }
    private val splunkParams by lazy { requireArguments().getParcelable<SplunkParams>(ARG_SPLUNK) }

    /**
     * Built on first use and reused for every password lock request.
     */
    private val progressDialog by lazy {
        ProgressDialogHelper.createDialogFromId(requireContext(), R.string.check_in_progress)
    }

    /**
     * Lookups cached by setDetailVisible, keyed by view id; clearViewCache empties it when the
     * view is destroyed so views from an old hierarchy are not reused.
     */
    private var viewCache: HashMap<Int, View>? = null

    //-- fragment callback
    override fun onAttachFragment(childFragment: Fragment) {
        super.onAttachFragment(childFragment)
        // Only CommentWriteFragment children are recorded; other children pass through untouched.
        when (childFragment) {
            is CommentWriteFragment -> {
                mCommentWriteFragment = childFragment
                mCommentWriteFragment.withPlusIcon().withAttachmentOnly()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_talk_detail, container, false)

    //-- listener
    override fun onCommentSelected(item: Talk.Comment) {
        // The first selection adds a reply fragment to the reply frame; later selections reuse it
        // and only show the new comment.
        if (null == replyWriteFragment) {
            replyWriteFragment = ReplyWriteFragment.newInstance(item).also {
                addFragmentToFragment(it, R.id.talkReplyWriteFrameLayout)
            }
        } else {
            replyWriteFragment?.showComment(item)
        }
        // Animates the swap between header and reply panel, with the comment list excluded so its
        // rows do not take part in the transition.
        TransitionManager.beginDelayedTransition(view as ViewGroup, AutoTransition().apply {
            setOrdering(TransitionSet.ORDERING_TOGETHER)
            excludeTarget(requireView().findViewById<RecyclerView>(ViewIds.commentRecyclerView), true)
        })
        // Hiding the header and showing the reply frame is what makes isReplyWriteVisible true,
        // which in turn blocks setDetailVisible and adds reply fields in saveComment.
        requireView().findViewById<ConstraintLayout>(ViewIds.talkDetailLayout)?.visibility = View.GONE
        requireView().findViewById<FrameLayout>(ViewIds.talkReplyWriteFrameLayout)?.visibility = View.VISIBLE
        commentViewModel.triggerRefresh()
    }

    override fun onGoodToggle(item: Talk.Comment) {
        mTalkViewModel.publishRemovedComment(item)
    }

    /**
     * Does nothing unless the edit frame is visible, so it is harmless to call twice.
     */
    override fun onEditFinished() {
        if (isDetailEditVisible()) {
            requireView().findViewById<FrameLayout>(ViewIds.detailEditFrameLayout)?.visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(ViewIds.talkCommentLayout)?.let { it.hideKeyboard() }
        }
    }

    /**
     * Passes false to saveComment, so the uri is stored as attachmentFile and thumbnail is
     * cleared.
     */
    override fun onEditComment(text: String, uri: Uri?) {
        saveComment(text, uri, false)
    }

    /**
     * Passes true to saveComment, so the uri is stored as thumbnail and attachmentFile is cleared.
     */
    override fun onWriteComment(text: String, uri: Uri?) {
        saveComment(text, uri, true)
    }

    override fun onLeaveTalk(contentId: String) {
        DebugLog.debug(TAG, "Perform to exit talk.")
        // Unregisters the talk for this fragment's own mContentId; on success the host activity is
        // finished, and on error a retry toast is shown and the screen stays open.
        mTalkViewModel.unregisterTalk(mContentId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                finishActivity()
            }, {
                DebugLog.errorWithThrowable(TAG, "Failed to exit talk.", it)
                showToast(R.string.network_fail_try_again)
            })
            .addTo(disposables)
    }

    override fun onApplicationUpdated(talkDetail: Talk.Application) {
        // Refetches through the zipped path so that an error from observeErrors also ends in the
        // error state.
        fetchTalkDetail(applyProgress = true)
    }

    //-- listener ends

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The attached views are tied to the progress view's modes; setEmptyMode is the starting
        // state until fetchTalkDetail reports content or an error.
        view.findViewById<ProgressView>(ViewIds.progressView)?.run {
            attachView(view.findViewById(ViewIds.talkExpandLayout))
            attachView(view.findViewById(ViewIds.minExpandSpace))
            attachView(view.findViewById(ViewIds.photoImageView))
            attachView(view.findViewById(ViewIds.subTitleTextView))
            attachView(view.findViewById(ViewIds.bookmarkButton))
            attachView(view.findViewById(ViewIds.rankingButton))
            attachView(view.findViewById(ViewIds.commentCountTextView))
            attachView(view.findViewById(ViewIds.talkToggleButton))
            attachView(view.findViewById(ViewIds.showMembersImageButton))
            attachView(view.findViewById(ViewIds.folderButton))
            attachView(view.findViewById(ViewIds.changePasswordImageButton))
            attachView(view.findViewById(ViewIds.talkCommentLayout))
            setEmptyMode()
        }

        view.findViewById<ConstraintLayout>(ViewIds.talkDetailLayout)?.run {
            // The background colour is taken from the content id, so a given talk always gets the
            // same colour.
            setBackgroundColorFromId(DisplayUtils.INSTANCE.colorForContentId(mContentId))
        }
        view.findViewById<ImageButton>(ViewIds.backButton)?.setOnClickListener {
            finishActivity()
        }
        view.findViewById<CheckedTextView>(ViewIds.bookmarkButton)?.setOnClickListener {
            onBookmarkClick()
        }
        view.findViewById<ImageButton>(ViewIds.rankingButton)?.setOnClickListener {
            onRankingClick()
        }
        view.findViewById<CheckedTextView>(ViewIds.talkToggleButton)?.setOnClickListener {
            // Passes the inverse of the current checked state; setDetailVisible then sets
            // isChecked to the new value, so each tap flips it.
            setDetailVisible(!view.findViewById<CheckedTextView>(ViewIds.talkToggleButton).isChecked)
        }
        view.findViewById<ImageButton>(ViewIds.changePasswordImageButton)?.setOnClickListener {
            showPasswordDialog()
        }

        view.findViewById<ImageButton>(ViewIds.showMembersImageButton)?.setOnClickListener {
            showMemberList()
        }

        view.findViewById<ImageButton>(ViewIds.folderButton)?.setOnClickListener {
            onFolderClick()
        }
        view.findViewById<ImageButton>(ViewIds.exitTalk)?.setOnClickListener {
            showExitDialog()
        }

        view.findViewById<ImageButton>(ViewIds.talkDetailEditButton)?.setOnClickListener {
            showDetailEditFragment()
        }

        // The comment count stream starts before the detail fetch; both write
        // commentCountTextView, and whichever arrives last wins.
        observeCommentCount()
        fetchTalkDetail(applyProgress = true)
        // Opening the keyboard collapses the header, which setDetailVisible may still refuse while
        // a dialog or the reply panel is open.
        requireActivity().observeKeyboardStatus().subscribe {
            if (it.shown) setDetailVisible(false)
        }.addTo(disposables)
    }

    private fun observeCommentCount() {
        // Each emission is a pair whose second value is used as the comment count; the
        // subscription stays active until onDestroyView.
        mTalkViewModel.fetchTalkInfo(mContentId)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                setCommentCount(requireView().findViewById(ViewIds.commentCountTextView), it.second)
            }
            .addTo(disposables)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops every pending request so none of their callbacks reaches requireView after the
        // view is gone.
        disposables.clear()
        clearViewCache()
    }

    /**
     * Builds a Comment.Edit from the trimmed text, with the uri in exactly one of thumbnail or
     * attachmentFile. For example, isPhoto true and a non-null uri give thumbnail set to the uri
     * string and attachmentFile null; a null uri leaves both null.
     */
    private fun saveComment(text: String, uri: Uri?, isPhoto: Boolean) {
        DebugLog.debug(TAG, "Save talk comment. text=$text, uri=$uri, isPhoto=$isPhoto")

        requireView().findViewById<ConstraintLayout>(ViewIds.talkCommentLayout)?.let { it.hideKeyboard() }

        // Shown before the request starts; DismissTalkDialogReference closes it in doFinally,
        // which runs on success, error or dispose.
        val dialog = ProgressDialogHelper.showDialogFromId(requireContext(), R.string.save_in_progress)
        val comment = Comment.Edit(mContentId).apply { //-- comment edit
            this.comment = text.trim()
            if (isPhoto) {
                thumbnail = uri?.toString()
                attachmentFile = null
            } else {
                attachmentFile = uri?.toString()
                thumbnail = null
            }
            //-- set reply info
            if (isReplyWriteVisible()) {
                boxId = replyWriteFragment?.boxId()
                pUserId = replyWriteFragment?.userId()
                pCommentId = replyWriteFragment?.commentId()
            }
        }

        mTalkViewModel.addComment(comment)
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally(DismissTalkDialogReference(dialog))
            .subscribe({
                DebugLog.debug(TAG, "Completed save talk comment. $comment")
                showToast(R.string.completed_to_save)
                // On success the input is cleared and the reply panel is closed; on failure both
                // are kept so the user can retry.
                mCommentWriteFragment.resetInput()
                hideReplyWriteFragment()
            }, {
                DebugLog.error(TAG, "Failed save talk comment. $comment")
                showToast(R.string.failed_to_save)
            })
            .addTo(disposables)
    }

    /**
     * A dialog counts as open only when its fragment exists, is not being removed, and its Dialog
     * is showing; a null Dialog counts as closed.
     */
    private fun hasOpenDialog(): Boolean =
        with(passwordConfirmDialog) { this != null && !isRemoving && dialog?.isShowing == true } ||
                with(memberListFragment) { this != null && !isRemoving && dialog?.isShowing == true }

    private fun isDetailEditVisible(): Boolean =
        requireView().findViewById<FrameLayout>(ViewIds.detailEditFrameLayout)?.visibility == View.VISIBLE

    private fun isReplyWriteVisible(): Boolean =
        requireView().findViewById<FrameLayout>(ViewIds.talkReplyWriteFrameLayout)?.visibility == View.VISIBLE

    /**
     * Closes the edit panel as a side effect when it is open, and returns whether it was open so
     * the caller knows the panel took the action.
     */
    fun isDetailEditShown(): Boolean {
        val shown = isDetailEditVisible()
        if (shown) onEditFinished()
        return shown
    }

    /**
     * Same pattern as isDetailEditShown, applied to the reply panel.
     */
    fun isReplyWriteShown(): Boolean {
        val shown = isReplyWriteVisible()
        if (shown) hideReplyWriteFragment()
        return shown
    }

    fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * A null talk gives empty strings, an empty tag list and a null image uri; the fourth field is
     * always "" and the sixth always false.
     */
    private fun toApplication(talk: Talk?) = Talk.Application(
        talk?.contentId ?: "",
        talk?.title ?: "",
        talk?.reason ?: "",
        "",
        talk?.tags ?: emptyList(),
        false,
        talk?.showImagePath?.let { Uri.parse(it) }
    )

    override fun onCloseClick() = hideReplyWriteFragment()

    fun hideReplyWriteFragment() {
        // Reverses onCommentSelected with the same transition, then clears the input and hides the
        // keyboard; it does nothing when the panel is already hidden.
        if (isReplyWriteVisible()) {
            TransitionManager.beginDelayedTransition(view as ViewGroup, AutoTransition().apply {
                setOrdering(TransitionSet.ORDERING_TOGETHER)
                excludeTarget(requireView().findViewById<RecyclerView>(ViewIds.commentRecyclerView), true)
            })
            requireView().findViewById<ConstraintLayout>(ViewIds.talkDetailLayout)?.visibility = View.VISIBLE
            requireView().findViewById<FrameLayout>(ViewIds.talkReplyWriteFrameLayout)?.visibility = View.GONE
            mCommentWriteFragment.resetInput()
            requireView().findViewById<ConstraintLayout>(ViewIds.talkCommentLayout)?.let { it.hideKeyboard() }
        }
    }

    //-- TalkDetail fetching
    private fun fetchTalkDetail(applyProgress: Boolean) {
        DebugLog.debug(TAG, "Fetch talk detail contentId=$mContentId")
        requireView().findViewById<ProgressView>(ViewIds.progressView)?.setProgressMode(false)
        //-- fetch talk detail
        (if (applyProgress) {
            mTalkViewModel.publishTalkId(mContentId)
            Observable.zip(mTalkViewModel.fetchTalkDetail(mContentId, splunkParams),
                mTalkViewModel.observeErrors(),
                DetailCommentZipper.INSTANCE
            ).observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { onTalkDetailFetched(it) },
                    { onTalkDetailFetchFailed(it) }
                )
        } else mTalkViewModel.fetchTalkDetail(mContentId, splunkParams)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { onTalkDetailFetched(it) },
                { onTalkDetailFetchFailed(it) }
            ))
            .addTo(disposables)
    }


    private fun openTalkFolder() {
        startActivity(TalkFolderActivity.createIntent(requireContext(), mContentId))
    }

    private fun showExitDialog() {
        DebugLog.debug(TAG, "Click to exit talk.")
        // The current title is passed along; it is null if no fetch has succeeded yet.
        TalkExitDialogFragment.newInstance(childFragmentManager, mContentId, talk?.title)
    }

    private fun showMemberList() {
        // Stored so hasOpenDialog can block header toggling while the member list is showing.
        memberListFragment = TalkMemberListFragment.newInstance(childFragmentManager, mContentId)
    }

    private fun showPasswordDialog() {
        passwordConfirmDialog = PasswordConfirmDialogFragment.newInstance(childFragmentManager, false)
    }

    private fun onTalkDetailFetchFailed(e: Throwable) {
        DebugLog.errorWithThrowable(TAG, "Failed fetch talk detail. contentId=$mContentId", e)
        // The throwable is mapped to a message id, which the progress view shows in place of the
        // content.
        requireView().findViewById<ProgressView>(ViewIds.progressView)?.setErrorMode(e.toErrorMsgId())
    }

    private fun onTalkDetailFetched(detail: TalkDetail) {
        DebugLog.debug(TAG, "Fetched talk detail. $detail")
        // Stored before any view updates so that later setDetailVisible and toApplication calls
        // see this fetch.
        talk = detail.talkDetail
        detail.talkDetail.also { talkDetail ->
            talkDetail.userId?.let { userId ->
                mTalkViewModel.publishTalkUserId(userId)

                // The exit button is made visible only when the talk's user id differs from the
                // logged-in user; a null userId skips this block.
                if (userId != UserRepository.getLoginUserId()) {
                    requireView().findViewById<ImageButton>(ViewIds.exitTalk)?.visibility = View.VISIBLE
                }
            }

            requireView().findViewById<ProgressView>(ViewIds.progressView)?.showContent()//-- hide progress
            // The header starts expanded when isDisplayed is false and collapsed when it is true.
            setDetailVisible(!detail.isDisplayed)//-- detail view visibility
            setCommentCount(requireView().findViewById(ViewIds.commentCountTextView),
                talkDetail.commentCnt ?: 0)//-- comment count
            setTalkInfo(talkDetail)//-- talk info
        }
    }

    override fun onPasswordConfirmed(pwd: String, dialog: Dialog) {
        // Checked locally first; when invalid, the toast is shown, focus returns to the input and
        // the dialog stays open with no request sent.
        val passwordError = talkPasswordError(pwd)
        if (passwordError != null) {
            showToast(passwordError)
            dialog.findViewById<EditText>(ViewIds.inputEditText).requestFocus()
            return
        }

        // The dialog is dismissed and the progress dialog shown only when the request is
        // subscribed; DismissPasswordDialogReference hides the progress dialog in doFinally on
        // every outcome.
        mTalkViewModel.setTalkLock(mContentId, pwd)
            .doOnSubscribe { dialog.dismiss(); progressDialog.show() }
            .doFinally(DismissPasswordDialogReference(progressDialog))
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                showToast(R.string.talk_password_setting_complete)
            }, {
                showToast(it.toErrorMsgId())
            })
            .addTo(disposables)
    }

    private fun setTalkInfo(talk: Talk) {
        requireView().findViewById<TextView>(ViewIds.titleTextView)?.text = talk.title
        // The subtitle shows the same title; it is the text left visible when setDetailVisible
        // collapses the header.
        requireView().findViewById<TextView>(ViewIds.subTitleTextView)?.text = talk.title
        requireView().findViewById<TextView>(ViewIds.reasonTextView)?.text = talk.reason
        // An empty or null tag list calls rebuildTags instead of setHashTags with no tags.
        if (!talk.tags.isNullOrEmpty()) {
            requireView().findViewById<HashTagLayout>(ViewIds.hashTagLayout)?.setHashTags(talk.tags)
        } else {
            requireView().findViewById<HashTagLayout>(ViewIds.hashTagLayout)?.rebuildTags()
        }

        with(requireView().findViewById<CheckedTextView>(ViewIds.bookmarkButton)) {
            isChecked = talk.bookmarkYn
        }

        with(requireView().findViewById<ImageView>(ViewIds.photoImageView)) {
            setTalkPhotoUrl(this, talk.showImagePath, true, false, true)
        }

        with(requireView().findViewById<ImageButton>(ViewIds.changePasswordImageButton)) {
            // The password and edit buttons appear only when the talk's userId matches
            // AppPreferences.loginUserId, and are hidden otherwise.
            visibility = if (talk.userId == AppPreferences.loginUserId) View.VISIBLE else View.GONE
        }

        with(requireView().findViewById<ImageButton>(ViewIds.talkDetailEditButton)) {
            visibility = if (talk.userId == AppPreferences.loginUserId) View.VISIBLE else View.GONE
        }
    }

    private fun showDetailEditFragment() {
        DebugLog.debug(TAG, "showDetailEditFragment")
        // Built from the last fetched talk; with no talk it holds empty fields (see
        // toApplication).
        val application = toApplication(talk)
        if (null == detailEditFragment) {
            detailEditFragment = TalkDetailEditFragment.newInstance(application).also {
                addFragmentToFragment(it, R.id.detailEditFrameLayout)
            }
        } else {
            detailEditFragment?.bindApplication(application)
        }
        requireView().findViewById<FrameLayout>(ViewIds.detailEditFrameLayout)?.visibility = View.VISIBLE
    }

    /**
     * Does nothing while a dialog or the reply panel is open. Otherwise visible=false, for
     * example, hides the expand layout, spacer and photo, shows the subtitle and unchecks the
     * toggle; visible=true does the reverse and also hides the keyboard.
     */
    fun setDetailVisible(visible: Boolean) {
        //-- dialog is not visible
        if (hasOpenDialog()) return
        //-- view is not visible
        if (isReplyWriteVisible()) return

        // Each id is looked up once per view lifetime and then served from viewCache.
        fun findView(id: Int): View = with(requireView() as ViewGroup) {
            (viewCache ?: HashMap<Int, View>().also { viewCache = it }).getOrPut(id) { findViewById(id) }
        }

        TransitionManager.beginDelayedTransition(view as ViewGroup, AutoTransition().apply {
            setOrdering(TransitionSet.ORDERING_TOGETHER)
            excludeTarget(requireView().findViewById<RecyclerView>(ViewIds.commentRecyclerView), true)
        })

        //-- toggle detail views
        findView(ViewIds.talkExpandLayout)?.visibility = if (visible) View.VISIBLE else View.GONE
        findView(ViewIds.minExpandSpace)?.visibility = if (visible) View.VISIBLE else View.GONE
        findView(ViewIds.photoImageView)?.visibility = if (visible) View.VISIBLE else View.GONE
        findView(ViewIds.subTitleTextView)?.visibility = if (visible) View.GONE else View.VISIBLE

        //-- change button states
        findView(ViewIds.talkToggleButton)?.let {
            (it as CheckedTextView).isChecked = visible
        }
        // The photo is reloaded on each toggle from the stored talk, which may be null before the
        // first fetch.
        with(findView(ViewIds.photoImageView) as ImageView) {
            setTalkPhotoUrl(this, talk?.showImagePath, true, false, true)
        }

        //-- hide keyboard
        if (visible) view?.hideKeyboard()
    }

    fun onRankingClick() { startActivity(TalkCommentRankingActivity.createIntent(requireContext(), mContentId)) }

    fun onFolderClick() = openTalkFolder()

    /**
     * The target state is the inverse of the button's current check. The button is set only on
     * success, so a failed request leaves the previous state on screen.
     */
    fun onBookmarkClick() {
        val bookmarkYn = !requireView().findViewById<CheckedTextView>(ViewIds.bookmarkButton).isChecked
        DebugLog.debug(TAG, "Set talk bookmark contentId=$mContentId, bookmarkYn=$bookmarkYn")

        // The button is swapped for a spinner for the duration of the request;
        // BookmarkProgressReset restores it in doFinally.
        val progressToggle = BookmarkProgressToggle(this)
        progressToggle.setProgress(true)
        mTalkViewModel.fetchBookmark(mContentId, bookmarkYn)
            .observeOn(AndroidSchedulers.mainThread())
            .doFinally(BookmarkProgressReset(progressToggle))
            .subscribe({
                DebugLog.debug(TAG, "Completed talk bookmark contentId=$mContentId, bookmarkYn=$bookmarkYn")
                requireView().findViewById<CheckedTextView>(ViewIds.bookmarkButton)?.isChecked = bookmarkYn //-- checked
                showToast(if (bookmarkYn) R.string.bookmark_add_completed else R.string.bookmark_remove_completed)
            }, {
                DebugLog.error(TAG, "Failed set talk bookmark contentId=$mContentId, bookmarkYn=$bookmarkYn")
                showToast(if (bookmarkYn) R.string.bookmark_add_failed else R.string.bookmark_remove_failed)
            })
            .addTo(disposables)
    }

    /**
     * Makes the detail stream fail when the error stream carries a throwable; a null value lets
     * the detail through unchanged. It holds no state, so one shared INSTANCE serves every fetch.
     */
    private class DetailCommentZipper : BiFunction<TalkDetail, Optional<Throwable>, TalkDetail> {
        @Throws(Exception::class)
        override fun apply(detail: TalkDetail, commentFetched: Optional<Throwable>): TalkDetail {
            commentFetched.value?.let { throw it }
            return detail
        }

        companion object {
            val INSTANCE =
                DetailCommentZipper()
        }
    }

    /**
     * Used as a doFinally action so the save progress dialog is closed on success, error or
     * dispose.
     */
    private class DismissTalkDialogReference(private val dialog: AlertDialog) : Action {
        @Throws(Exception::class) override fun run() { dialog.dismiss() }
    }

    /**
     * Closes the password lock progress dialog at the same points as DismissTalkDialogReference.
     */
    private class DismissPasswordDialogReference(private val dialog: AlertDialog) : Action {
        @Throws(Exception::class) override fun run() { dialog.dismiss() }
    }

    /**
     * While loading, the button becomes INVISIBLE so it keeps its layout space, and the progress
     * bar is shown; when done, the bar goes GONE and the button returns.
     */
    private class BookmarkProgressToggle(private val fragment: TalkDetailFragment) {

        fun setProgress(loading: Boolean) {
            fragment.requireView().findViewById<CheckedTextView>(ViewIds.bookmarkButton)?.apply {
                visibility = if (loading) View.INVISIBLE else View.VISIBLE
            }
            fragment.requireView().findViewById<ProgressBar>(ViewIds.bookmarkProgressBar)?.apply {
                visibility = if (loading) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Wraps the reset in an Action so it can be passed to doFinally.
     */
    private class BookmarkProgressReset(private val toggle: BookmarkProgressToggle) : Action {
        @Throws(Exception::class)
        override fun run() = toggle.setProgress(false)
    }
}
