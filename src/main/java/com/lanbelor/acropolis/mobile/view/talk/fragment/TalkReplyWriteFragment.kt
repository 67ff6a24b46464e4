/*
 * Shows one talk reply comment: its date, writer, optional photo, text, "good" state and non-image
 * attachments. The comment comes in as a parcelable argument, is read in onCreate and is drawn by
 * showComment once the view exists. The host can also call showComment later to rebind. The
 * activity-scoped TalkViewModel's added-comment stream re-reads the good fields of the stored
 * talkComment and redraws only those views. Good toggles and close clicks go to a listener found
 * in onAttach. The view subscription and any attachment downloads share one CompositeDisposable,
 * which is cleared in onDestroyView.
 */
package com.lanbelor.acropolis.mobile.view.talk.fragment

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import com.lanbelor.acropolis.mobile.GlideApp
import com.lanbelor.acropolis.mobile.R
import com.lanbelor.acropolis.mobile.extensions.loadDrawableWithBaseUrl
import com.lanbelor.acropolis.mobile.extensions.onChanged
import com.lanbelor.acropolis.mobile.extensions.showToast
import com.lanbelor.acropolis.mobile.model.data.Comment
import com.lanbelor.acropolis.mobile.model.data.Talk
import com.lanbelor.acropolis.mobile.util.DateFormats
import com.lanbelor.acropolis.mobile.util.DebugLog
import com.lanbelor.acropolis.mobile.util.DownloadHelper
import com.lanbelor.acropolis.mobile.util.MimeUtils
import com.lanbelor.acropolis.mobile.view.common.UserProfileView
import com.lanbelor.acropolis.mobile.view.ideas.AttachmentAdapter
import com.lanbelor.acropolis.mobile.view.talk.TalkViewModel
import com.lanbelor.acropolis.mobile.view.talk.listener.ResourceListener
import com.lanbelor.acropolis.mobile.view.viewer.ContentViewActivity

class TalkReplyWriteFragment: Fragment() {
    companion object {
        private val TAG = TalkReplyWriteFragment::class.java.simpleName

        private const val ARGUMENT_TALK_COMMENT = "talk_comment"

        /**
         * The comment is kept in the fragment arguments, so the framework restores it when it
         * recreates the fragment, and onCreate reads it back under the same key.
         */
        fun newInstance(item: Talk.Comment): TalkReplyWriteFragment =
            TalkReplyWriteFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARGUMENT_TALK_COMMENT, item)
                }
            }
    }

    private var talkComment: Talk.Comment? = null

    /**
     * Scoped to the activity, so fragments of the same activity share this instance. The first
     * access needs an attached activity, because requireActivity throws otherwise.
     */
    val mTalkViewModel: TalkViewModel by lazy {
        ViewModelProviders.of(requireActivity()).get(TalkViewModel::class.java)
    }

    private val compositeDisposable = CompositeDisposable()

    /**
     * Subscribed in onViewCreated and cleared in onDestroyView, so each view instance holds one
     * subscription. Each emission only redraws the good button, progress and count.
     */
    private fun subscribeToComments() {
        mTalkViewModel.observeAddedComment()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                updateGoodViews()
            }
            .addTo(compositeDisposable)
    }

    private var mListener: OnReplyFragmentListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        talkComment = arguments?.getParcelable(ARGUMENT_TALK_COMMENT)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_talk_reply_write, container, false)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A parent fragment takes priority over the host context. If neither implements the
        // interface, mListener stays null and toggleGood only logs.
        mListener = if (parentFragment is OnReplyFragmentListener) {
            parentFragment as OnReplyFragmentListener
        } else {
            context as? OnReplyFragmentListener
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        subscribeToComments()

        // Binding happens only when an argument was supplied; otherwise the view keeps its layout
        // defaults until showComment is called.
        this.talkComment?.let { it: Talk.Comment ->
            showComment(it)
        }
    }

    /**
     * Uses view!!, so it must only be called while the view exists, between onCreateView and
     * onDestroyView. Storing item here is what later updateGoodViews, toggleGood and the id
     * accessors read.
     */
    fun showComment(item: Talk.Comment) {
        talkComment = item

        view!!.findViewById<ImageButton>(R.id.replyCloseButton)
            .setOnClickListener {
                mListener?.onCloseClick()
            }

        view!!.findViewById<TextView>(R.id.replyDateTextView)
            .run {
                // A null date clears the text, so a rebind never leaves the previous comment's
                // date showing.
                item.updateDate?.let {
                    text = DateFormats.INSTANCE.dotDateFormat().format(it)
                }
                ?: run {
                    text = ""
                }
            }

        view!!.findViewById<UserProfileView>(R.id.replyWriterView)?.apply {
            bindMember(item.writer, false)
        }

        view!!.findViewById<ImageView>(R.id.replyPhotoImageView)
            .apply {
                // The photo starts hidden. It stays GONE when the params are not ConstraintLayout
                // params, when the first resource is not an image, or when imagePath is null.
                visibility = View.GONE
                val layoutParams = (layoutParams as? ConstraintLayout.LayoutParams) ?: return@apply
                val resources = item.resource
                // The photo is shown only when there are no resources or the first one is an image
                val firstResource: Comment.Resource? = resources?.firstOrNull()

                if (firstResource == null || firstResource.isImageType()) {
                    item.imagePath?.let { imagePath ->
                        visibility = View.VISIBLE

                        // If either stored dimension is zero, inJustDecodeBounds reads only the
                        // file's size without decoding pixels. Zero bounds fall back to wrap
                        // content with no ratio.
                        if (item.imageWidth == 0 || item.imageHeight == 0) {
                            val options = BitmapFactory.Options()
                            options.inJustDecodeBounds = true

                            BitmapFactory.decodeFile(imagePath, options)

                            if (options.outWidth == 0 || options.outHeight == 0) {
                                layoutParams.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
                                layoutParams.dimensionRatio = null
                            } else {
                                // Height 0 with a ratio lets ConstraintLayout derive the height
                                // from the width. For example, a 1200x800 image gives "1200:800",
                                // so a 300px-wide view is drawn 200px tall.
                                layoutParams.height = 0
                                layoutParams.dimensionRatio = "${options.outWidth}:${options.outHeight}"
                                this.layoutParams = layoutParams
                            }
                        } else {
                            layoutParams.height = 0
                            layoutParams.dimensionRatio = "${item.imageWidth}:${item.imageHeight}"
                            this.layoutParams = layoutParams
                        }

                        //noinspection GlideOptions
                        GlideApp.with(this)
                            .loadDrawableWithBaseUrl(imagePath)
                            .dontAnimate()
                            .into(this)
                    }
                }
            }

        view!!.findViewById<TextView>(R.id.replyContentTextView).apply {
            text = item.comment
            // The text is read back after assignment, so a null, empty or blank comment hides the
            // view.
            visibility = if (text.isNullOrBlank()) View.GONE else View.VISIBLE
        }

        view!!.findViewById<ImageButton>(R.id.replyGoodButton).apply {
            isSelected = item.isGood
            // While a toggle is running, the button is hidden and the progress bar shown.
            // INVISIBLE keeps the button's layout space, unlike GONE.
            visibility = if (item.isGoodToggleInProgress) View.INVISIBLE else View.VISIBLE

            setOnClickListener {
                toggleGood()
            }
        }

        view!!.findViewById<ProgressBar>(R.id.replyGoodProgressView).apply {
            visibility = if (item.isGoodToggleInProgress) View.VISIBLE else View.GONE
        }

        view!!.findViewById<TextView>(R.id.replyGoodCountTextView).apply {
            text = item.goodCount.toString()
        }

        view!!.findViewById<RecyclerView>(R.id.replyAttachRecyclerView)
            .apply {
                layoutManager = LinearLayoutManager(context)
                val resources = item.resource
                // Image resources are left to the photo view above; only the others are listed. A
                // null resource list becomes empty, which hides the list.
                val onlyFile: List<Comment.Resource> = resources?.filterNot { it.isImageType() } ?: emptyList()

                val adapter = AttachmentAdapter<Comment.Resource>(attachmentListener).apply {
                    // Visibility follows the item count on each data change, so replacing with an
                    // empty list hides the RecyclerView.
                    onChanged {
                        visibility = if (itemCount == 0) View.GONE else View.VISIBLE
                    }

                    replaceItems(onlyFile)
                }

                this.adapter = adapter
            }
    }

    /**
     * Driven by the added-comment stream. It uses view!!, which relies on that subscription being
     * cleared in onDestroyView.
     */
    private fun updateGoodViews() {
        this.talkComment?.let { comm ->
            view!!.findViewById<ImageButton>(R.id.replyGoodButton).apply {
                isSelected = comm.isGood
                visibility = if (comm.isGoodToggleInProgress) View.INVISIBLE else View.VISIBLE
            }

            view!!.findViewById<ProgressBar>(R.id.replyGoodProgressView).apply {
                visibility = if (comm.isGoodToggleInProgress) View.VISIBLE else View.GONE
            }

            view!!.findViewById<TextView>(R.id.replyGoodCountTextView).apply {
                text = comm.goodCount.toString()
            }
        }
    }

    private fun isGoodInProgress(): Boolean = this.talkComment?.isGoodToggleInProgress ?: false

    private fun toggleGood() {
        val talkComment = this.talkComment

        // given holds the reason to skip, or null to proceed. The checks run in order: no comment,
        // toggle already in progress, then no listener.
        val given = when {
            talkComment == null -> {
                "Prevent set talk comment good cause by talkComment null."
            }

            isGoodInProgress() -> {
                "Prevent set talk comment good cause by toggle in progress."
            }

            mListener == null -> {
                "Prevent set talk comment good cause by mListener null."
            }

            else -> null
        }

        if (given == null) {
            // The fragment does not mark the toggle as in progress itself; the listener handles
            // the request.
            talkComment?.let { currentTalkComment ->
                mListener?.onGoodToggle(currentTalkComment)
            }
        } else {
            DebugLog.instance.debug(TAG, given)
        }
    }

    private val attachmentListener: ResourceListener = object: ResourceListener {
        // Opening is tried first through a viewer intent for the file's MIME type. Only when no
        // intent is returned is the file downloaded.
        override fun onResourceClick(item: Comment.Resource) {
            item.getFileUri()?.let { _ ->
                if (item.fileName.isNullOrEmpty()) return@let

                // An unknown MIME type is passed as an empty string. The return leaves
                // onResourceClick, so a file that can be viewed is never downloaded.
                ContentViewActivity.createIntentForMime(context!!, item.fileName, item.getFileUri()!!, MimeUtils.getMimeType(item.fileName) ?: "", item.fileName)?.let { communicatorIntent ->
                    startActivity(communicatorIntent)
                    return
                }

                // Added to compositeDisposable, so the download helper is disposed together with
                // the view subscription in onDestroyView.
                DownloadHelper(
                        context!!,
                        this@TalkReplyWriteFragment,
                        object : DownloadHelper.Listener {
                            override fun onDownloadReady(local: Uri?, mimeType: String?) {
                                DebugLog.instance.debug(TAG, "Downloaded attachment file name=${item.fileName}, local=$local, mimeType=$mimeType")

                                // The completion toast appears only when a local URI is delivered;
                                // a null URI is logged only.
                                local?.let {
                                    val message: String = getString(R.string.download_completed_format, item.fileName)
                                    showToast(message)
                                }
                            }
                        }
                )
                        .apply {
                            DebugLog.instance.debug(TAG, "Download attachment file ${item.getDownloadUri()}")

                            enqueue(
                                    item.getDownloadUri(),
                                    item.fileName,
                                    isNotificationVisible = true,
                                    useMimeType = true
                            ){
                                // The trailing callback passed to enqueue shows the in-progress
                                // toast.
                                showToast(R.string.download_in_progress)
                            }
                        }
                        .addTo(compositeDisposable)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

        // clear keeps the CompositeDisposable usable, so a recreated view can add a new
        // subscription to it; dispose would make later additions dispose immediately.
        compositeDisposable.clear()
    }

    /**
     * These accessors return null until a comment has been set through the arguments or
     * showComment.
     */
    fun boxId(): String? = this.talkComment?.boxId

    fun commentId(): String? = this.talkComment?.commentId

    fun userId(): String? = this.talkComment?.userId

    /**
     * Implemented by the parent fragment or the host activity, whichever onAttach finds first.
     */
    interface OnReplyFragmentListener {
        fun onGoodToggle(talkComment: Talk.Comment)

        fun onCloseClick()
    }
}
