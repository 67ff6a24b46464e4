/*
 * Plays a knowledge item's video in an embedded VideoPlayerFragment2 and saves viewing progress
 * through KnowledgeViewModel. The host, a parent fragment or else the activity, must implement
 * OnDetailListener. bindKnowledge must run once the view exists: it wires the buttons, loads the
 * thumbnail as the player frame's background, and creates or updates the player. The player's
 * resume callback starts a one-second timer, and its pause callback stops it. The timer,
 * pauseVideo and the stop, pause and resume callbacks all go through updateVodEduTime, which saves
 * the current and furthest positions. A failed save outside the lifecycle callbacks stops the
 * timer and shows a dialog whose OK button finishes the activity.
 */
package com.lanbelor.acropolis.mobile.view.common.video

import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.content.res.Configuration.ORIENTATION_LANDSCAPE
import android.content.res.Configuration.ORIENTATION_PORTRAIT
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.updateLayoutParams
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.bumptech.glide.request.target.CustomViewTarget
import com.bumptech.glide.request.transition.Transition
import com.lanbelor.acropolis.mobile.GlideApp
import com.lanbelor.acropolis.mobile.R
import com.lanbelor.acropolis.mobile.model.data.Knowledge
import com.lanbelor.acropolis.mobile.util.DebugLog
import com.lanbelor.acropolis.mobile.extensions.addFragmentToFragment
import com.lanbelor.acropolis.mobile.extensions.checkLogin
import com.lanbelor.acropolis.mobile.extensions.setBackgroundColorFromId
import com.lanbelor.acropolis.mobile.extensions.toErrorMsgId
import com.lanbelor.acropolis.mobile.view.knowledge.KnowledgeCardViewerFragment
import com.lanbelor.acropolis.mobile.view.knowledge.KnowledgeDetailActivity
import com.lanbelor.acropolis.mobile.view.knowledge.KnowledgeViewModel
import com.lanbelor.acropolis.mobile.view.knowledge.KnowledgePdfViewerFragment
import com.lanbelor.acropolis.mobile.view.quiz.QuizActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import java.util.concurrent.TimeUnit

class KnowledgeVideoFragment : Fragment(),
    VideoPlayerFragment2.VideoPlayerCallback,
    VideoPlayerFragment2.VideoPlaybackCallback,
    VideoPlayerFragment2.VideoControllerListener {

    companion object {
        private val TAG = KnowledgeVideoFragment::class.java.simpleName

        fun newInstance(): KnowledgeVideoFragment {
            return KnowledgeVideoFragment()
        }
    }

    /**
     * Callbacks the host must implement; onAttach throws if it does not.
     */
    interface OnDetailListener {
        fun onBackClicked()

        /**
         * 화면 모드 변경
         *
         * @param orientation
         */
        fun onOrientationChanged(orientation: Int)
    }

    /**
     * Set in onAttach and cleared in onDetach, so it is null while the fragment is detached.
     */
    private var listener: OnDetailListener? = null
    /**
     * Assigned by bindKnowledge; the lifecycle callbacks check isInitialized before reading it.
     */
    private lateinit var mKnowledge: Knowledge
    /**
     * Created on the first bind and reused through updateContent on later binds.
     */
    private var videoPlayer: VideoPlayerFragment2? = null

    /**
     * Scoped to the activity in onCreate, so other fragments of the same activity share it.
     */
    private lateinit var mViewModel: KnowledgeViewModel

    /**
     * Non-null only while the progress timer is running.
     */
    private var eduTimer: Disposable? = null

    @SuppressLint("SourceLockedOrientationActivity")
    private fun setupVideoPlayer(knowledge: Knowledge) {
        val packageId = if ("prd" == "prd") {
            R.string.wecandeo_knowledge_package_id
        } else {
            R.string.dev_wecandeo_knowledge_package_id
        }
        activity?.volumeControlStream = AudioManager.STREAM_MUSIC
        activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        requireView().findViewById<Button>(R.id.viewButton).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.contentControllerConstraintLayout).setBackgroundColorFromId(
            R.color.transparent)
        videoPlayer?.let {
            it.updateContent(knowledge.fileKey ?: "",
                getString(packageId),
                (knowledge.currentEduTime * 1000f).toInt(),
                ((if (knowledge.lastEduTime >= 0 && knowledge.lastEduTime >= knowledge.currentEduTime) knowledge.lastEduTime else knowledge.currentEduTime) * 1000f).toInt(),
                isFirstEnd = knowledge.isFirstEnd)
        } ?: run {
            // On the first call the player is built and then attached into
            // contentPlayerFrameLayout.
            videoPlayer = VideoPlayerFragment2.newInstance(knowledge.fileKey ?: "",
                getString(packageId),
                (knowledge.currentEduTime * 1000f).toInt(),
                ((if (knowledge.lastEduTime >= 0 && knowledge.lastEduTime >= knowledge.currentEduTime) knowledge.lastEduTime else knowledge.currentEduTime) * 1000f).toInt(),
                isFirstEnd = knowledge.isFirstEnd)
            videoPlayer?.let {
                addFragmentToFragment(it, R.id.contentPlayerFrameLayout)
            }
        }
    }

    private fun loadThumbnail(knowledge: Knowledge) {
        // Skipped when the frame already has a background, so rebinding does not load the
        // thumbnail again.
        if (knowledge.thumbnailPath.isNotEmpty()) {
            if (requireView().findViewById<FrameLayout>(R.id.contentPlayerFrameLayout).background == null) {
                GlideApp.with(requireView().findViewById<FrameLayout>(R.id.contentPlayerFrameLayout))
                    .load(mKnowledge.thumbnailPath).centerCrop()
                    .into(object : CustomViewTarget<FrameLayout, Drawable>(requireView().findViewById<FrameLayout>(
                        R.id.contentPlayerFrameLayout)) {
                        // A failed load leaves the frame without a background, so the next bind
                        // tries again.
                        override fun onLoadFailed(errorDrawable: Drawable?) {
                            // NOP
                        }

                        override fun onResourceCleared(placeholder: Drawable?) {
                            // NOP
                        }

                        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                            requireView().findViewById<FrameLayout>(R.id.contentPlayerFrameLayout).background =
                                resource
                        }
                    })
            }
        }
    }

    /**
     * Returns quietly when the fragment is detached or its activity is finishing or destroyed,
     * since a dialog cannot be shown on a dead window. The dialog cannot be cancelled, so the only
     * way out is OK, and RetryDialogListener then finishes the activity.
     */
    private fun showErrorDialog(@StringRes messageId: Int) {
        val context = this.context ?: return
        val activity = this.activity ?: return
        if (activity.isFinishing || activity.isDestroyed) return
        AlertDialog.Builder(context)
            .setMessage(messageId)
            .setPositiveButton(R.string.ok, RetryDialogListener(context, this, messageId))
            .setCancelable(false)
            .setOnDismissListener(EmptyDismissListener)
            .show()
    }

    private fun startEduTimer() {
        // Ticks every second after a 30 second delay; every 30th tick is synced with the server
        eduTimer = Observable.interval(30L, 1L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Consumer { elapsedTime ->
                updateVodEduTime((elapsedTime % 30) == 0L)
            }, EmptyErrorConsumer)
    }

    /**
     * Can be called repeatedly; a second call finds eduTimer null and does nothing.
     */
    private fun stopEduTimer() {
        eduTimer?.dispose()
        eduTimer = null
    }

    /**
     * Requires videoPlayer to be set, because the !! throws otherwise. Positions arrive in
     * milliseconds and become seconds; a null position becomes -0.001 and stops at the position
     * check.
     */
    private fun updateVodEduTime(syncWithServer: Boolean, skipRetry: Boolean = false) {
        val position = (videoPlayer!!.currentPosition()?.toFloat() ?: -1f) / 1000f
        var maxReachedPosition = (videoPlayer!!.maxPosition() ?: -1) / 1000f
        val duration = mKnowledge.totalEduTime
        val completeRate = mKnowledge.completeRate
        // For example, position 90 with totalEduTime 100 and completeRate 90 gives 0.9 >= 0.9, so
        // the view counts as completed. With totalEduTime 0, a positive position divides to
        // Infinity and also counts as completed.
        val isViewCompleted = (position / duration) >= (completeRate / 100f)
        // Timer ticks that are not sync ticks save only at the first completion, while neither the
        // item nor the view model records an end yet.
        val shouldUpdate = syncWithServer || (isViewCompleted && !mKnowledge.isFirstEnd && !mViewModel.isFirstEnd())

        DebugLog.instance.debug(TAG, "updateVodEduTime> totalVideoTime = $duration, position = $position")
        if (!shouldUpdate) return
        if (position < 0) return

        // A null maxPosition becomes -0.001, so any valid position replaces it here.
        if (position > maxReachedPosition) {
            maxReachedPosition = position
        }
        mViewModel.saveEduTime(mKnowledge.contentId,
            Knowledge.ContentType.Video,
            position,
            maxReachedPosition,
            mKnowledge.isFirstEnd,
            isViewCompleted)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(Action {
                DebugLog.instance.debug(TAG,
                    "Updated vod edu time. contentId=${mKnowledge.contentId}, time=$position(${(position / duration)}/${completeRate / 100f}), isViewCompleted=$isViewCompleted")
            }, Consumer { throwable ->
                DebugLog.instance.errorWithThrowable(TAG,
                    "Failed update vod edu time. contentId=${mKnowledge.contentId}, time=$position(${(position / duration)}/${completeRate / 100f}), isViewCompleted=$isViewCompleted",
                    throwable)
                // Lifecycle callbacks pass skipRetry, so pausing, resuming or stopping never pops
                // a dialog; nor does a failure once the view model records the end.
                if (mViewModel.isFirstEnd() || skipRetry) return@Consumer
                stopEduTimer()
                showErrorDialog(throwable.toErrorMsgId())
            })
    }

    /**
     * Saves with the error dialog enabled before the timer stops and playback pauses.
     */
    fun pauseVideo() {
        videoPlayer ?: return
        updateVodEduTime(true)
        stopEduTimer()
        videoPlayer?.pause()
    }

    fun stopVideo() {
        videoPlayer?.stop()
    }

    fun playVideo() {
        videoPlayer?.play()
    }

    fun showControls() {
        videoPlayer?.showControls()
    }

    fun restartVideo() {
        videoPlayer?.restart()
    }

    /**
     * Needs the view to exist. The button wiring is skipped without it, but loadThumbnail and
     * setupVideoPlayer call requireView and would throw.
     */
    fun bindKnowledge(knowledge: Knowledge) {
        this.mKnowledge = knowledge
        view?.apply {
            findViewById<Button>(R.id.viewButton).setOnClickListener {
                when (mKnowledge.contentType) {
                    // These casts require the host activity to be a KnowledgeDetailActivity.
                    Knowledge.ContentType.CardNews -> {
                        (activity as KnowledgeDetailActivity).showFragment(KnowledgeCardViewerFragment())
                    }
                    Knowledge.ContentType.Pdf -> {
                        (activity as KnowledgeDetailActivity).showFragment(KnowledgePdfViewerFragment())
                    }
                    else -> {
                        // NOP
                    }
                }
            }
            findViewById<Button>(R.id.quizButton).setOnClickListener {
                // The quiz opens only behind checkLogin, using the contentId of the knowledge
                // passed to this call.
                this@KnowledgeVideoFragment.checkLogin {
                    val intent = QuizActivity.createNormalIntent(requireContext(), knowledge.contentId)
                    startActivity(intent)
                }
            }
        }
        loadThumbnail(knowledge)
        setupVideoPlayer(knowledge)
    }

    /**
     * Unlike onPauseState and onResumeState, this callback does not check for a bound item or
     * player.
     */
    override fun onStopState() {
        updateVodEduTime(syncWithServer = true, skipRetry = true)
    }

    /**
     * Ignores callbacks before a video item and its player are set up. It then saves right away
     * and restarts the periodic saving.
     */
    override fun onResumeState() {
        DebugLog.instance.debug(TAG, "onResumeState>>")
        if (!this::mKnowledge.isInitialized || mKnowledge.contentType != Knowledge.ContentType.Video || videoPlayer == null) return
        updateVodEduTime(syncWithServer = true, skipRetry = true)
        startEduTimer()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // A parent fragment takes priority over the activity as the host.
        val host = parentFragment ?: context
        if (host !is OnDetailListener) {
            throw RuntimeException("$host must implement OnDetailListener")
        }

        listener = host
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        mViewModel = ViewModelProviders.of(requireActivity()).get(KnowledgeViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_top, container, false).apply {
            findViewById<ImageButton>(R.id.backImageButton).setOnClickListener {
                listener?.onBackClicked()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()

        listener = null
    }

    override fun onControllerVisibilityChanged(show: Boolean, maxReached: Boolean) {
        DebugLog.instance.debug(TAG, "onControllerVisibilityChanged> show=$show, maxReached=$maxReached")
        // INVISIBLE rather than GONE keeps the overlay's space in the layout while it is hidden.
        requireView().findViewById<ConstraintLayout>(R.id.contentControllerConstraintLayout).visibility =
            if (show) View.VISIBLE else View.INVISIBLE
    }

    override fun onPauseState() {
        DebugLog.instance.debug(TAG, "onPauseState>>")
        // Uses the same guard as onResumeState, so the timer only stops for a bound video item
        // with a player.
        if (!this::mKnowledge.isInitialized || mKnowledge.contentType != Knowledge.ContentType.Video || videoPlayer == null) return
        updateVodEduTime(true, true)
        stopEduTimer()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        when (newConfig.orientation) {
            ORIENTATION_LANDSCAPE -> {
                // 전체 화면
                requireView().findViewById<FrameLayout>(R.id.contentPlayerFrameLayout).apply {
                    // Landscape drops the ratio so the player fills the full height.
                    updateLayoutParams<ConstraintLayout.LayoutParams> {
                        height = ViewGroup.LayoutParams.MATCH_PARENT
                        dimensionRatio = null
                    }
                }
            }
            ORIENTATION_PORTRAIT -> {
                // 원도우 모드
                requireView().findViewById<FrameLayout>(R.id.contentPlayerFrameLayout).apply {
                    updateLayoutParams<ConstraintLayout.LayoutParams> {
                        // Portrait uses a height of 0 (match constraint), which lets the 16:9
                        // ratio size the player from its width.
                        height = 0
                        dimensionRatio = "16:9"
                    }
                }
            }
        }

        // The host is told after the layout is adjusted.
        listener?.onOrientationChanged(newConfig.orientation)
    }
}
