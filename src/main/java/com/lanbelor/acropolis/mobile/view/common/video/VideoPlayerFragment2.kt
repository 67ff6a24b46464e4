/*
 * Plays either an on-demand video or a live stream inside a fragment. One of the two newInstance
 * factories, or a later updateContent call, sets the mode and source; onViewCreated wires the
 * controller and starts a fetch whose result flows through setVideoInfo into setupPlayer, which
 * points the TextureVideoView at the chosen file. seekTime and lastEduTime carry the position
 * across pause, quality change and re-preparation, and lastEduTime also caps the controller's
 * progress. While the fragment is resumed, an OrientationEventListener switches the activity
 * between portrait and sensor landscape, and the full-screen button suspends that until the device
 * is turned to match. The host fragment, or else the activity, receives playback,
 * controller-visibility and seek-stop events through the listener interfaces resolved in onAttach.
 */
package com.lanbelor.acropolis.mobile.view.common.video

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.OrientationEventListener
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageButton

import com.lanbelor.acropolis.mobile.R
import com.lanbelor.acropolis.mobile.model.data.cdn.VideoEncodedFile
import com.lanbelor.acropolis.mobile.repository.VideoCdnRepository
import com.lanbelor.acropolis.mobile.util.DebugLog
import com.lanbelor.acropolis.mobile.util.SdkVersion
import com.lanbelor.acropolis.mobile.view.live.LiveViewModel

import kotlinx.android.synthetic.main.fragment_video_player.*
import kotlinx.android.synthetic.main.fragment_video_player.view.*

/**
 * 동영상 플레이어 Fragment
 */
class VideoPlayerFragment2 : androidx.fragment.app.Fragment(),
    VideoSettingDialogFragment.Listener,
    VideoPlaybackSpeedDialogFragment.Listener,
    VideoQualityDialogFragment.Listener {

    companion object {
        private const val TAG = "VideoPlayerFragment"

        /**
         * Builds an on-demand player; every value goes into the arguments Bundle and is read back
         * in onCreate, so it survives fragment recreation.
         */
        fun newInstance(
            accessKey: String,
            packageId: String,
            seekTime: Int = 0,
            lastEduTime: Int = 0,
            autoStart: Boolean = true,
            includeMore: Boolean = true,
            isViewPagerMode: Boolean = false,
            isFirstEnd: Boolean = true): VideoPlayerFragment2 {
            return VideoPlayerFragment2().apply {
                arguments = Bundle().apply {
                    putBoolean("live_mode", false)
                    // An empty accessKey is stored as a fixed non-empty placeholder, so onCreate
                    // never reads back an empty key for this mode.
                    putString("access_key", accessKey.ifEmpty { "empty" })
                    putString("package_id", packageId)
                    putInt("seek_time", seekTime)
                    putInt("last_edu_time", lastEduTime)
                    putBoolean("auto_start", autoStart)
                    putBoolean("include_more", includeMore)
                    putBoolean("isViewPagerMode", isViewPagerMode)
                    // isFirstEnd is stored under this key, becomes seekBarDraggable in onCreate
                    // and reaches the controller in onViewCreated.
                    putBoolean("canSeekBarDraggable", isFirstEnd)
                }
            }
        }

        /**
         * Live factory: no key, package or positions are stored, so onCreate leaves accessKey and
         * packageId empty and both positions at 0; include_more is always true here.
         */
        fun newInstance(liveUrl: String, autoStart: Boolean): VideoPlayerFragment2 {
            return VideoPlayerFragment2().apply {
                arguments = Bundle().apply {
                    putBoolean("live_mode", true)
                    putString("live_url", liveUrl)
                    putBoolean("auto_start", autoStart)
                    putBoolean("include_more", true)
                }
            }
        }
    }

    /** The host, told when the player's controls show or hide its close button. */
    interface VideoPlayerCallback {
        /**
         * The empty default body lets a host implement the interface without overriding it.
         */
        fun setCloseButtonVisibility(visible: Boolean, intro: Boolean) {}
    }

    interface VideoControllerListener {
        fun onControllerVisibilityChanged(isShowing: Boolean, isCompleted: Boolean)
    }

    interface VideoPlaybackCallback {
        fun onResumeState()
        fun onPauseState()
        fun onStopState()
    }

    interface OnSeekStopListener {
        fun onSeekStop()
    }

    // Takes effect only on Android M or later; see applyPlaybackSpeed.
    override fun onSpeedSelected(speed: Float) {
        applyPlaybackSpeed(speed)
    }

    override fun onSubtitleClick() {
    }

    // Lists each fetched file's displayName in encodingFiles order, so the position later passed
    // to onQualitySelected is an index into encodingFiles; the current selectedQualityIndex is
    // preselected.
    override fun onAudioClick() {
        val qualityList = mutableListOf<String>()
        encodingFiles.forEach {
            qualityList.add(it.displayName)
        }
        VideoQualityDialogFragment.show(this, ArrayList(qualityList), selectedQualityIndex)
    }

    override fun onCastClick() {
        // Opens the playback-speed picker with the current speed; the choice returns through
        // onSpeedSelected.
        VideoPlaybackSpeedDialogFragment.show(this, this.playbackSpeed)
    }

    override fun onQualitySelected(position: Int) {
        // Puts the progress view back into loading mode while the new file prepares.
        view_progress.setProgressMode(false)
        // Quality switches only while the view exists (currentPosition is non-null). The position
        // is saved so the prepared listener seeks back to it, and lastEduTime only grows: at 65000
        // with lastEduTime 40000, both become 65000. A negative position keeps the old seekTime
        // but still switches.
        currentPosition()?.let {
            if (it >= 0) {
                seekTime = it
                if (lastEduTime < seekTime) {
                    lastEduTime = seekTime
                }
            }
            selectedQualityIndex = position
            // true forces playback after the switch, whatever autoStart says.
            setupPlayer(true)
        }

    }

    // Scoped to the activity, so it is shared with the activity's other users of LiveViewModel; it
    // is first created when a live playlist loads.
    private val liveViewModel by lazy {
        androidx.lifecycle.ViewModelProviders.of(
            requireActivity()
        ).get(LiveViewModel::class.java)
    }

    private var liveUrl = ""

    private var accessKey = ""
    private var packageId = ""
    private var autoStart = true
    // Start position in milliseconds, handed to MediaPlayer.seekTo in the prepared listener.
    private var seekTime = 0
    // Furthest position reached; pause and quality change only raise it, and stop or updateContent
    // reset it. setupPlayer passes it to the controller as the progress limit.
    private var lastEduTime = 0
    private var seekBarDraggable = true

    // Index into encodingFiles; fileAt returns null when it is out of range.
    private var selectedQualityIndex = 0

    private var encodingFiles = listOf<VideoEncodedFile.FileList>()

    private var isLive = false

    // Holds the fetch subscriptions. clear() in onDestroyView and stop cancels them and leaves the
    // container reusable; dispose() in onDestroy is final, and anything added afterwards is
    // disposed at once.
    private val disposables = io.reactivex.disposables.CompositeDisposable()

    private var controlVisibilityListener: VideoPlayerFragment2.VideoControllerListener? =
        null
    private var playStateListener: VideoPlayerFragment2.VideoPlaybackCallback? = null
    private var seekStopListener: VideoPlayerFragment2.OnSeekStopListener? = null
    private var playerCallback: VideoPlayerCallback? = null

    // Assigned only in the prepared listener, so before the first preparation applyPlaybackSpeed
    // stores the speed without applying it.
    private var mediaPlayer: MediaPlayer? = null

    // Set by the full-screen button; while true, the orientation listener does no automatic
    // rotation. It is cleared once the device is turned to match the requested orientation, or by
    // stop.
    private var isFullScreen = false

    // Lets play() resume only what pause() actually interrupted.
    private var wasPlayingBeforePause = false

    private var isViewPagerMode = false
    // Updated in setMenuVisibility; in view-pager mode, autoplay after preparation waits until
    // this is true.
    private var isVisibleToUser = false

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Each listener resolves to the parent fragment first, then the host activity; any may
        // stay null, and every call site uses a safe call.
        controlVisibilityListener = parentFragment as? VideoPlayerFragment2.VideoControllerListener
            ?: context as? VideoPlayerFragment2.VideoControllerListener

        playStateListener =
            parentFragment as? VideoPlayerFragment2.VideoPlaybackCallback
                ?: context as? VideoPlayerFragment2.VideoPlaybackCallback

        seekStopListener =
            parentFragment as? VideoPlayerFragment2.OnSeekStopListener
                ?: context as? VideoPlayerFragment2.OnSeekStopListener

        playerCallback = parentFragment as? VideoPlayerCallback ?: context as? VideoPlayerCallback
    }

    private var orientationListener: OrientationEventListener? = null

    override fun onPause() {
        // Runs before super so the position is read while the view still exists.
        pause()
        super.onPause()
    }

    // The host saves what it tracks while the screen stops.
    override fun onStop() {
        playStateListener?.onStopState()
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
        // Re-enables the orientation listener and restarts only if playback was running at the
        // last pause.
        play()
    }

    override fun onDetach() {
        // Stops the listener, playback and keep-screen-on, and drops the host references so no
        // callback outlives the attachment.
        deactivateOrientationListener()
        view?.findViewById<TextureVideoView>(R.id.acroVideoView)?.stopPlayback()
        controlVisibilityListener = null
        playStateListener = null
        seekStopListener = null
        playerCallback = null

        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        super.onDetach()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Missing keys fall back to the defaults shown, which match the fields' initial values.
        arguments?.let {
            isLive = it.getBoolean("live_mode", false)
            liveUrl = it.getString("live_url") ?: ""
            this.accessKey = it.getString("access_key") ?: ""
            this.packageId = it.getString("package_id") ?: ""
            this.autoStart = it.getBoolean("auto_start", true)
            this.seekTime = it.getInt("seek_time", 0)
            this.lastEduTime = it.getInt("last_edu_time", 0)
            this.isViewPagerMode = it.getBoolean("isViewPagerMode", false)
            this.seekBarDraggable = it.getBoolean("canSeekBarDraggable", true)
        }

        orientationListener = object : OrientationEventListener(context) {
            override fun onOrientationChanged(orientation: Int) {
                // Sensor events are ignored unless the fragment is resumed, even though the
                // listener stays enabled across pause.
                if (!isResumed) {
                    return
                }

                // Reads the system auto-rotate setting, where 1 means rotation is enabled.
                val isSystemRotationEnabled = Settings.System.getInt(
                    context!!.contentResolver,
                    Settings.System.ACCELEROMETER_ROTATION
                ) == 1
                val isPortrait = activity?.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                val isLandscape = activity?.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                // Degrees from OrientationEventListener: within 20 of 0 or 360 counts as upright,
                // 80–100 and 260–280 as sideways. For example, 90 sets isRProtrait and 10 sets
                // isStraight.
                val isStraight = orientation in 0..20 || orientation in 340..360
                val isRProtrait = orientation in 80..100
                val isLProtrait = orientation in 260..280

                // The full-screen lock lifts once the device is physically in the pose the button
                // requested (sideways for landscape, upright for portrait), after which sensor
                // rotation takes over again.
                if ((isLandscape && isFullScreen && (isRProtrait || isLProtrait)) ||
                    (isPortrait && isFullScreen && isStraight)) {
                    isFullScreen = false
                }

                // Portrait to landscape requires system auto-rotate; landscape to portrait when
                // held upright does not check it. Neither happens while isFullScreen is set.
                val targetOrientation = when {
                    isSystemRotationEnabled && isPortrait && (isRProtrait || isLProtrait) && !isFullScreen ->
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                    isLandscape && isStraight && !isFullScreen ->
                        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    else -> null
                }

                targetOrientation?.let {
                    // Comparing first keeps repeated sensor events from re-requesting the
                    // orientation and re-notifying the host each time.
                    if (activity?.requestedOrientation != it) {
                        activity?.requestedOrientation = it
                        controlVisibilityListener?.let { listener ->
                            listener.onControllerVisibilityChanged(
                                controller_view.isShowing,
                                controller_view.isCompleted
                            )
                        }
                    }
                }
            }
        }
        orientationListener?.enable()
    }

    @SuppressLint("SourceLockedOrientationActivity", "ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Defaults to true when there are no arguments.
        val includeMore = arguments?.getBoolean("include_more") ?: true

        // Consumes every touch, so nothing beneath the player receives it; lifting a finger shows
        // a hidden controller for 3000 ms.
        view.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                if (event.action == MotionEvent.ACTION_UP) {
                    if (!controller_view.isShowing) {
                        controller_view.show(3000)
                    }
                    return true
                }
                return true
            }
        })

        // Loading mode lasts until the prepared listener calls showContent or an error handler
        // sets error mode.
        view_progress.setProgressMode(false)

        controller_view.apply {
            setSeekBarDraggable(this@VideoPlayerFragment2.seekBarDraggable)
            setMediaPlayer(view.acroVideoView)
            // Each change in controller visibility reaches the host on the main thread through
            // ControllerShowingConsumer.
            showing
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(VideoPlayerFragment2.ControllerShowingConsumer(this, this@VideoPlayerFragment2, view, includeMore))

            // Forwards the end of a seek-bar drag to the host.
            seekStopTracking
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe {
                    seekStopListener?.onSeekStop()
                }

            findViewById<ImageButton>(R.id.fullScreenImageButton).setOnClickListener {
                // A selected button marks landscape, so each press flips to the other orientation.
                // Both branches set isFullScreen, which keeps the orientation listener from
                // rotating back until the device matches.
                if (it.isSelected) {
                    it.isSelected = false
                    isFullScreen = true
                    activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                } else {
                    it.isSelected = true
                    isFullScreen = true
                    activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                }
            }

            if (includeMore) {
                findViewById<ImageButton>(R.id.moreImageButton).apply {
                    setOnClickListener {
                        // Passes a different flag value to the settings dialog for live and
                        // on-demand playback.
                        val flags =
                            if (isLive) 2 else 10
                        VideoSettingDialogFragment.show(this@VideoPlayerFragment2, flags)
                    }
                }
            } else {
                // Remove more button
                findViewById<ImageButton>(R.id.moreImageButton).apply {
                    visibility = View.GONE
                }
            }

            // A live stream has no fixed length, so seeking and the duration label are turned off.
            if (isLive) {
                setSeekBarEnabled(false)
                setDurationVisible(false)
            }
        }

        // Both fetches end in setVideoInfo on success.
        if (isLive) {
            loadLivePlaylist()
        } else {
            loadVodEncodedFiles()
        }
    }

    override fun onDestroy() {
        activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)

        // Final teardown; onDestroyView has already cleared the subscriptions tied to the view.
        disposables.dispose()
        super.onDestroy()
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_video_player, container, false)
    }

    @TargetApi(Build.VERSION_CODES.M)
    private fun applyPlaybackSpeed(speed: Float) {
        if (SdkVersion.isAtLeastM()) {
            playbackSpeed = speed
            mediaPlayer?.apply {
                // Read-modify-write keeps the player's other playback parameters unchanged.
                val params = playbackParams
                params.speed = speed
                playbackParams = params
            }
            controller_view.refresh()
        }
    }

    // The subscription is held in disposables, so stop and onDestroyView cancel a pending fetch.
    // On failure, an error message replaces the loading view.
    private fun loadVodEncodedFiles() {
        disposables.add(
            VideoCdnRepository
                .fetchEncodedFiles(
                    getString(R.string.wecandeo_api_key),
                    accessKey,
                    packageId
                )
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                    io.reactivex.functions.Consumer {
                        this.setVideoInfo(
                            it.encodingFiles.fileList
                        )
                    },
                    io.reactivex.functions.Consumer {
                        DebugLog.instance.errorWithThrowable(TAG, "Failed check video encoded file.", it)
                        view_progress.setErrorMode(R.string.can_not_play_vod, false)
                    }
                )
        )
    }

    // The live playlist result is used directly as the file list; liveViewModel is notified only
    // after the player has been set up.
    private fun loadLivePlaylist() {
        disposables.add(
            VideoCdnRepository
                .fetchLivePlaylist(liveUrl)
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(
                    io.reactivex.functions.Consumer {
                        setVideoInfo(it)
                        liveViewModel.notifyClick()
                    },
                    io.reactivex.functions.Consumer {
                        DebugLog.instance.errorWithThrowable(TAG, "Failed check live video playlist.", it)
                        view_progress.setErrorMode(R.string.can_not_play_vod, false)
                    }
                )
        )
    }


    // Returns null for an out-of-range index, including any index into an empty list.
    private fun fileAt(index: Int): VideoEncodedFile.FileList? {
        return encodingFiles.getOrNull(index)
    }

    private fun setVideoInfo(files: List<VideoEncodedFile.FileList>) {
        DebugLog.instance.debug(TAG, "Set video info $files")
        this.encodingFiles = files

        val defaultQuality = 480
        // Prefers the 480 quality and falls back to the first file. For qualities [360, 480, 720]
        // the index is 1; for [360, 720] it is 0.
        selectedQualityIndex = encodingFiles.indexOfFirst { it.quality == defaultQuality }
        if (selectedQualityIndex == -1)
            selectedQualityIndex = 0

        // An empty list shows a message instead of preparing a player.
        if (encodingFiles.isEmpty()) {
            view_progress.setErrorMode(R.string.after_encoding, false)
        } else {
            setupPlayer()
        }
    }

    // Returns silently when no file sits at selectedQualityIndex. autoPlay defaults to autoStart;
    // onQualitySelected passes true. Each call sets a new path and re-registers all listeners on
    // the same view.
    fun setupPlayer(autoPlay: Boolean = autoStart) {
        val targetFile = fileAt(selectedQualityIndex)
        if (targetFile == null) {
            return
        }
        controller_view.setResolutionText(targetFile.displayName)

        acroVideoView.setVideoPath(targetFile.videoUrl)
        acroVideoView.setOnMediaStateChangeListener(object : TextureVideoView.OnMediaStateChangeListener {
            override fun onMediaStateChanged(state: Int) {
                // 3: playing, 4: paused
                val isPlaying = state == 3
                val isPause = state == 4

                acroVideoView.apply {
                    // The screen stays on only while playing and is released on pause or any other
                    // state.
                    keepScreenOn = isPlaying
                }

                if (isPlaying) {
                    playStateListener?.onResumeState()
                } else if (isPause) {
                    playStateListener?.onPauseState()
                }
            }
        })
        acroVideoView.setOnPreparedListener { mediaPlayer ->
            if (acroVideoView.visibility != View.VISIBLE)
                return@setOnPreparedListener

            view_progress.showContent()
            this.mediaPlayer = mediaPlayer

            if (!isLive) {
                // On-demand playback seeks to the saved position and caps progress at lastEduTime
                // against the full duration; live playback starts where the stream is.
                mediaPlayer.seekTo(seekTime)
                controller_view.setProgressLimit(lastEduTime, mediaPlayer.duration)
            }

            // Starts only once, and in view-pager mode only while this page is visible. The stored
            // speed is reapplied because the prepared player is a new instance.
            if (autoPlay && !mediaPlayer.isPlaying) {
                if (!isViewPagerMode || isVisibleToUser) {
                    acroVideoView.start()
                    if (playbackSpeed != 1f) applyPlaybackSpeed(playbackSpeed)
                }
            }

            controller_view.show(3000)
            controller_view.refreshAfterLayout()
        }

        acroVideoView.setOnCompletionListener {
            // Marks the controller completed; restart clears the mark.
            controller_view.setCompleted(true)
        }

        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // completion listener.
        acroVideoView.setOnErrorListener { _, _, _ ->
            view_progress.setErrorMode(R.string.can_not_play_vod, false)
            return@setOnErrorListener true
        }
    }

    // Used as the page-visibility signal. isVisibleToUser is always updated, but only view-pager
    // mode acts on it: a shown page starts playback when autoStart is set and refreshes the
    // controller, and a hidden page goes through pause(), which saves the position.
    override fun setMenuVisibility(visible: Boolean) {
        super.setMenuVisibility(visible)
        isVisibleToUser = visible
        if (!isViewPagerMode) {
            return
        }

        if (visible) {
            if (this.autoStart) {
                view?.findViewById<TextureVideoView>(R.id.acroVideoView)?.apply {
                    if (!isPlaying) {
                        start()
                    }
                }
            }
            view?.findViewById<MediaController>(R.id.controller_view)?.apply {
                refresh()
            }
        } else {
            pause()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        // Keeps the full-screen button's selected state matching the actual orientation, whichever
        // way the rotation happened.
        when (newConfig.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                view?.findViewById<ImageButton>(R.id.fullScreenImageButton)?.isSelected = false
            }
            Configuration.ORIENTATION_LANDSCAPE -> {
                view?.findViewById<ImageButton>(R.id.fullScreenImageButton)?.isSelected = true
            }

        }
    }

    // Sends each visibility change, with the controller's completed state, to both the
    // close-button callback and the controller listener. As a nested class, it can read the
    // fragment's private listener fields.
    internal open class ControllerShowingConsumer constructor(
        private val controller: MediaController,
        private val fragment: VideoPlayerFragment2,
        private val view: View,
        private val includeMore: Boolean) : io.reactivex.functions.Consumer<Boolean> {

        override fun accept(isShowing: Boolean) {
            fragment.playerCallback?.setCloseButtonVisibility(isShowing, controller.isCompleted)
            fragment.controlVisibilityListener?.let {
                it.onControllerVisibilityChanged(
                    isShowing,
                    controller.isCompleted
                )
            }
        }
    }

    // Called by play() and updateContent; deactivateOrientationListener is called by onDetach and
    // stop.
    fun activateOrientationListener() {
        DebugLog.instance.debug(TAG, "activeOrientationEventListener")
        orientationListener?.enable()
    }

    fun deactivateOrientationListener() {
        DebugLog.instance.debug(TAG, "inactiveOrientationEventListener")
        orientationListener?.disable()
    }

    fun pause() {
        // Records whether playback was running so play() can resume it. When the view is gone,
        // nothing is recorded or saved.
        val playerView = view?.findViewById<TextureVideoView>(R.id.acroVideoView)
        playerView?.let {
            wasPlayingBeforePause = it.isPlaying
            it.pause()
        }
        // Saves the position the same way onQualitySelected does, then refreshes the controller.
        currentPosition()?.let {
            if (it >= 0) {
                seekTime = it
                if (lastEduTime < seekTime) {
                    lastEduTime = seekTime
                }
            }
            controller_view?.refresh()
        }
    }

    fun play() {
        activateOrientationListener()
        if (wasPlayingBeforePause) {
            acroVideoView.start()
            wasPlayingBeforePause = false
        }
    }

    // Loads new on-demand content into the existing view, so it needs the view created.
    // selectedQualityIndex is reset later by setVideoInfo when the files arrive.
    fun updateContent(
        accessKey: String,
        packageId: String,
        seekTime: Int = 0,
        eduTime: Int,
        autoStart: Boolean = true,
        includeMore: Boolean = true,
        isFirstEnd: Boolean = true) {

        this.isLive = false
        this.accessKey = accessKey
        this.packageId = packageId
        this.autoStart = autoStart
        this.seekTime = seekTime
        this.lastEduTime = eduTime
        this.seekBarDraggable = isFirstEnd

        controller_view.apply {
            setSeekBarDraggable(this@VideoPlayerFragment2.seekBarDraggable)
        }
        view_progress.apply {
            setProgressMode(false)
        }
        // Shows or hides the more button with the same click behaviour that onViewCreated
        // installs.
        controller_view.findViewById<ImageButton>(R.id.moreImageButton).apply {
            if (includeMore) {
                visibility = View.VISIBLE
                setOnClickListener {
                    val flags =
                        if (isLive) 2 else 10
                    VideoSettingDialogFragment.show(this@VideoPlayerFragment2, flags)
                }
            } else {
                visibility = View.GONE
            }
        }
        activateOrientationListener()
        loadVodEncodedFiles()
    }

    // Returns the fragment to an empty state within the same view: playback stops, pending fetches
    // are cancelled, the controller is hidden, its progress is reset and it is re-enabled, and
    // every content field returns to its initial value.
    fun stop() {
        DebugLog.instance.debug(TAG, "close>")

        view?.findViewById<TextureVideoView>(R.id.acroVideoView)?.stopPlayback()
        disposables.clear()

        deactivateOrientationListener()
        controller_view.apply {
            hide()
            resetProgress()
        }
        enableController()

        encodingFiles = listOf<VideoEncodedFile.FileList>()
        isFullScreen = false
        isLive = false
        liveUrl = ""
        accessKey = ""
        packageId = ""
        autoStart = true
        seekTime = 0
        lastEduTime = 0
        selectedQualityIndex = 0
        playbackSpeed = 1f
        wasPlayingBeforePause = false
    }

    // The live stream waits for its start time; live mode then plays it as it comes.
    fun setLiveMode(live: Boolean) {
        // Setting false changes only the flag and leaves current playback as it is.
        isLive = live
        if (live) {
            acroVideoView.start()
        }
    }

    fun showControls() {
        // Shows the controller for 3000 ms, the same duration used on touch and after preparation.
        view?.findViewById<MediaController>(R.id.controller_view)?.show(3000)
    }

    // Plays the video again from its start.
    fun restart() {
        view?.findViewById<TextureVideoView>(R.id.acroVideoView)?.apply {
            seekTo(0)
            start()
        }
        // Clears the completed state set by the completion listener.
        view?.findViewById<MediaController>(R.id.controller_view)?.setCompleted(false)
    }

    // enableController only re-enables the controller and does not show it again.
    fun disableController() {
        view?.findViewById<MediaController>(R.id.controller_view)?.apply {
            setControllerEnabled(false)
            hide()
        }
    }

    fun enableController() {
        view?.findViewById<MediaController>(R.id.controller_view)?.apply {
            setControllerEnabled(true)
        }
    }

    // Read from the controller and null when there is no view; callers treat negative values as no
    // position.
    fun currentPosition(): Int? {
        return view?.findViewById<MediaController>(R.id.controller_view)?.currentPosition
    }

    // The controller's lastPosition, or null when there is no view.
    fun maxPosition(): Int? {
        return view?.findViewById<MediaController>(R.id.controller_view)?.lastPosition
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        if (!isVisibleToUser) {
            // Unlike pause(), this does not save the position or record whether playback was
            // running.
            view?.findViewById<TextureVideoView>(R.id.acroVideoView)?.pause()
        }
        super.setUserVisibleHint(isVisibleToUser)
    }

    // 1f is normal speed; stop resets it, and the prepared listener reapplies any other value.
    private var playbackSpeed = 1f
}
