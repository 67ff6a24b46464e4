/*
 * Shows like, bookmark, like-count and share controls for one piece of content and sends the
 * user's taps to an activity-scoped ContentActionViewModel. newInstance packs the content's state
 * into the arguments bundle, onCreate reads it back into fields, and bindContent can later replace
 * those fields and the button states. Taps on the like, bookmark, count and share views run their
 * actions through runIfLoggedIn. Results are observed on the main thread, where they update button
 * selection and the count text. Every request subscription is held in one CompositeDisposable that
 * onDestroy disposes.
 */
package com.lanbelor.acropolis.mobile.view.common

import android.content.Intent
import android.os.Bundle
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.lanbelor.acropolis.mobile.R
import com.lanbelor.acropolis.mobile.repository.UserRepository
import com.lanbelor.acropolis.mobile.model.data.AcroContent
import com.lanbelor.acropolis.mobile.model.data.ContentType
import com.lanbelor.acropolis.mobile.extensions.color
import com.lanbelor.acropolis.mobile.extensions.highlight
import com.lanbelor.acropolis.mobile.extensions.runIfLoggedIn
import com.lanbelor.acropolis.mobile.extensions.showToast
import com.lanbelor.acropolis.mobile.extensions.startShareActivity
import com.lanbelor.acropolis.mobile.extensions.toErrorMsgId
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.fragment_feedback.*

class ContentFeedbackFragment : Fragment() {

    private lateinit var mClassType: AcroContent.ClassType
    private lateinit var mContentId: String
    private var isGood = false
    private var isBookmarked = false
    private lateinit var goodRepresentName: String
    private lateinit var mTargetUserId: String
    // Local copy of the like count; it changes only after a like request succeeds, and it controls
    // the count text's visibility and whether tapping it opens the appraisal list.
    private var goodCount = 0

    // Obtained from the activity's ViewModelProvider, so other fragments of the same activity
    // share this instance.
    private lateinit var mViewModel: ContentActionViewModel
    private val disposables = CompositeDisposable()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The keys must match those written by newInstance; a missing class type or content id
        // throws here, while missing booleans and the count default to false and 0.
        mClassType = requireArguments().getSerializable("class_type") as AcroContent.ClassType
        mContentId = requireArguments().getString("content_id")!!
        isGood = requireArguments().getBoolean("is_good")
        isBookmarked = requireArguments().getBoolean("is_bookmark")
        goodRepresentName = requireArguments().getString("good_represent_name") ?: ""
        mTargetUserId = requireArguments().getString("target_user_id") ?: ""
        goodCount = requireArguments().getInt("good_count")
        mViewModel = ViewModelProviders.of(requireActivity()).get(ContentActionViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_feedback, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The selected state is what toggleGood later reads to choose between adding and removing
        // a like.
        goodImageButton.isSelected = isGood
        goodImageButton.setOnClickListener {
            activity.runIfLoggedIn { toggleGood() }
        }
        bookmarkImageButton.isSelected = isBookmarked
        bookmarkImageButton.setOnClickListener {
            // Does not flip the button locally; it asks the view model for the bookmark and sets
            // the selection from the returned isBookmark.
            activity.runIfLoggedIn { loadBookmarkState() }
        }
        goodCountText.apply {
            setOnClickListener {
                // With no likes the tap is ignored, and updateCountText has hidden the view as
                // well.
                if (goodCount < 1) {
                    return@setOnClickListener
                }
                activity.runIfLoggedIn {
                    val intent = Intent(context, AppraisalListActivity::class.java)
                    intent.putExtra("class_type", mClassType)
                    intent.putExtra("content_type", ContentType.DETAIL)
                    intent.putExtra("content_id", mContentId)
                    startActivity(intent)
                }
            }
        }
        shareImageButton.setOnClickListener {
            activity.runIfLoggedIn {
                context?.let {
                    // The link is built by the view model from the content id and class type.
                    it.startShareActivity(mViewModel.createShareLink(mContentId, mClassType), getString(R.string.share_content))
                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // First fill of the count text; afterwards it is redrawn only after a like is added or
        // removed.
        updateCountText()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels pending requests; with RxJava, anything added to a disposed CompositeDisposable
        // is disposed at once.
        disposables.dispose()
    }

    // Writes to the buttons directly, so it must be called after onViewCreated; it does not redraw
    // the count text.
    fun bindContent(classType: AcroContent.ClassType, contentId: String, isGood: Boolean, isBookmark: Boolean,
                    goodRepresentName: String?, targetUserId: String, goodCount: Int) {
        this.mClassType = classType
        this.mContentId = contentId
        this.isGood = isGood
        this.isBookmarked = isBookmark
        this.goodRepresentName = goodRepresentName ?: ""
        this.mTargetUserId = targetUserId
        this.goodCount = goodCount

        goodImageButton.isSelected = this.isGood
        bookmarkImageButton.isSelected = this.isBookmarked
    }

    private fun updateCountText() {
        goodCountText.apply {
            // For goodCount 3 the formatted text contains "3", and highlight colours that number.
            text = getString(R.string.zero_good_count_format, goodCount)
            highlight(listOf("$goodCount")) {
                ForegroundColorSpan(context.color(R.color.pinkish_purple))
            }
            // Zero likes hides the text entirely, so the tap guard in onViewCreated rarely
            // matters.
            visibility = if (goodCount > 0) View.VISIBLE else View.GONE
        }
    }

    private fun loadBookmarkState() {
        disposables.add(mViewModel.getBookmark(mClassType, mContentId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    bookmarkImageButton.isSelected = it.isBookmark
                }, {
                    showToast(it.toErrorMsgId())
                }))
    }

    private fun toggleGood() {
        // Blocks repeated taps while a like request is pending; it is clickable again when the
        // request ends, with or without an error.
        goodImageButton.isClickable = false
        // The button's current selection, not the isGood field, decides the request: a selected
        // button sends removeLike and an unselected one sends addLike; isGood keeps its value from
        // the arguments.
        val action = if (goodImageButton.isSelected) {
            mViewModel.removeLike(mClassType, ContentType.DETAIL, mContentId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally { goodImageButton.isClickable = true }
                    .subscribe({
                        goodImageButton.isSelected = false
                        // The count drops by one only after the server accepts the removal, so 3
                        // becomes 2 and a failure leaves 3 with a toast.
                        goodCount -= 1
                        updateCountText()
                    }, {
                        showToast(it.toErrorMsgId())
                    })
        } else {
            mViewModel.addLike(mClassType, ContentType.DETAIL, mContentId, mTargetUserId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doFinally { goodImageButton.isClickable = true }
                    .subscribe({
                        goodImageButton.isSelected = true
                        // For the first like, the current member's nickname, or an empty string if
                        // none, becomes the representative name.
                        if (goodCount == 0) {
                            goodRepresentName = UserRepository.getMemberInfo()?.member?.userNickname ?: ""
                        }
                        ++goodCount
                        updateCountText()
                    }, {
                        showToast(it.toErrorMsgId())
                    })
        }
        // Kept so that onDestroy cancels the request if it is still running.
        disposables.add(action)
    }

    companion object Factory {
        /**
         * Stores each value under the key onCreate reads; a null goodRepresentName is read back as
         * an empty string.
         */
        fun newInstance(classType: AcroContent.ClassType, contentId: String, isGood: Boolean,
                        isBookmark: Boolean, goodRepresentName: String?, targetUserId: String, goodCount: Int): ContentFeedbackFragment {
            return ContentFeedbackFragment().apply {
                arguments = Bundle().apply {
                    putSerializable("class_type", classType)
                    putString("content_id", contentId)
                    putBoolean("is_good", isGood)
                    putBoolean("is_bookmark", isBookmark)
                    putString("good_represent_name", goodRepresentName)
                    putString("target_user_id", targetUserId)
                    putInt("good_count", goodCount)
                }
            }
        }
    }
}
