/*
 * Shows a live broadcast screen: a video player fragment sits in the layout, a waiting layout
 * stays up until the broadcast starts, and text views show the title, description and start/end
 * times. Broadcast info is read once from LiveRepository in onViewCreated and used both to fill
 * the text and to schedule the switch to live mode. The switch runs only after the activity-scoped
 * LiveViewModel emits on clicks; each emission starts a timer that hides the waiting layout, puts
 * the player in live mode and asks the view model to load the live content. All subscriptions
 * share one CompositeDisposable that is disposed in onDestroy.
 */
package com.lanbelor.acropolis.mobile.view.live

import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.lanbelor.acropolis.mobile.R
import com.lanbelor.acropolis.mobile.ViewIds
import com.lanbelor.acropolis.mobile.extensions.addFragmentToFragment
import com.lanbelor.acropolis.mobile.extensions.finishActivity
import com.lanbelor.acropolis.mobile.model.data.Live
import com.lanbelor.acropolis.mobile.repository.LiveRepository
import com.lanbelor.acropolis.mobile.util.DateFormats
import com.lanbelor.acropolis.mobile.view.common.video.VideoPlayerFragment2
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

class LiveFragment : Fragment(), VideoPlayerFragment2.VideoPlayerCallback {
    companion object {
        fun create(): LiveFragment {
            return LiveFragment()
        }
    }

    /**
     * Holds the timer, click and live-content subscriptions so they are cancelled together in
     * onDestroy.
     */
    private val disposables = CompositeDisposable()

    private lateinit var livePlayerFragment: VideoPlayerFragment2
    private lateinit var viewModel: LiveViewModel

    // Hides the waiting screen and switches the player to live mode once the start time is reached
    private fun startTimer(tvInfo: Live.TvInfo?) {
        // Without broadcast info there is no start time, so no timer is scheduled and the waiting
        // layout stays visible.
        if(tvInfo==null){
            return
        }
        // Delay is the start time plus the diffTime offset minus now; for example a start 60000 ms
        // ahead with a diffTime of 5000 ms waits 65000 ms, and RxJava treats a delay already in
        // the past as zero, so the timer fires at once.
        Observable.timer((tvInfo.startTime.time+tvInfo.diffTime.time)-Date().time, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    requireView().findViewById<ConstraintLayout>(ViewIds.liveWaitingLayout).visibility = View.GONE
                    livePlayerFragment.setLiveMode(true)
                    // The outcome of loading the live content is dropped, including errors; the
                    // subscription is kept only so it is cancelled with the fragment.
                    viewModel.setLiveContent(tvInfo.contentId).subscribe({}, {}).addTo(disposables)
                }
                .addTo(disposables)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val tvInfo = LiveRepository.INSTANCE.getLive()?.tvInfo

        // The player is added even without broadcast info, with an empty URL, so the frame always
        // holds a player that startTimer can switch to live mode.
        this@LiveFragment.livePlayerFragment = VideoPlayerFragment2.newInstance(tvInfo?.videoUrl?:"", false)
        addFragmentToFragment(livePlayerFragment, R.id.livePlayerFrameLayout)

        if(tvInfo!=null) {
            // The start time is formatted relative to the current time, while the end time gets
            // only a time format.
            val sd = DateFormats.INSTANCE.formatRelativeDate(requireContext(), tvInfo.startTime.time, System.currentTimeMillis())
            val ed = DateFormats.INSTANCE.formatTime(requireContext(), tvInfo.endTime.time)

            requireView().findViewById<AppCompatTextView>(ViewIds.liveStartTimeTextView).text = sd

            requireView().findViewById<TextView>(ViewIds.liveTitleTextView).text = tvInfo.title

            requireView().findViewById<TextView>(ViewIds.liveDescriptionTextView).text = tvInfo.contentBody

            // Joins the relative start text and the end time with " ~ " in the default locale.
            requireView().findViewById<TextView>(ViewIds.liveTimeTextView).text = String.format(Locale.getDefault(), "%s ~ %s", sd, ed)
        }

        requireView().findViewById<ImageButton>(ViewIds.closeImageButton).setOnClickListener { finishActivity() }

        // Every emission schedules its own timer, so repeated emissions run the live-mode switch
        // once per emission.
        viewModel.clicks
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { o ->
                startTimer(tvInfo)
            }
            .addTo(disposables)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Scoping the view model to the activity shares it with other fragments there; it must be
        // set here because onViewCreated, which runs later, subscribes to its clicks.
        viewModel = ViewModelProviders.of(requireActivity()).get(LiveViewModel::class.java)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_live, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        disposables.dispose()
    }

    override fun setCloseButtonVisibility(visible: Boolean, intro: Boolean) {
        val closeButton = requireView().findViewById<ImageButton>(ViewIds.closeImageButton)
        closeButton.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        val orientation = newConfig.orientation
        // Landscape lets the player fill the full height with no aspect ratio; portrait sizes it
        // by constraints at 16:9; any other orientation leaves the layout unchanged.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            val playerFrame = requireView().findViewById<FrameLayout>(ViewIds.livePlayerFrameLayout)
            playerFrame.layoutParams = (playerFrame.layoutParams as ConstraintLayout.LayoutParams)
                .apply {
                    height = ConstraintLayout.LayoutParams.MATCH_PARENT
                    dimensionRatio = null
                }
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            val playerFrame = requireView().findViewById<FrameLayout>(ViewIds.livePlayerFrameLayout)
            playerFrame.layoutParams = (playerFrame.layoutParams as ConstraintLayout.LayoutParams)
                .apply {
                    height = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
                    dimensionRatio = "16:9"
                }
        }
        super.onConfigurationChanged(newConfig)
    }
}
