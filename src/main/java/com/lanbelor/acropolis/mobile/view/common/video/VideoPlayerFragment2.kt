package com.lanbelor.acropolis.mobile.view.common.video

import android.os.Bundle
import androidx.fragment.app.Fragment

/**
 * The player that the live screen puts in its player frame, for a video URL. Minimal for now: it
 * keeps its URL and live mode; playback comes with the live and knowledge screens.
 */
class VideoPlayerFragment2 : Fragment() {
    /** The host, told when the player's controls show or hide its close button. */
    interface VideoPlayerCallback {
        fun setCloseButtonVisibility(visible: Boolean, intro: Boolean)
    }

    companion object {
        fun newInstance(videoUrl: String, autoPlay: Boolean): VideoPlayerFragment2 {
            return VideoPlayerFragment2().apply {
                arguments = Bundle().apply {
                    putString("video_url", videoUrl)
                    putBoolean("auto_play", autoPlay)
                }
            }
        }
    }

    private var liveMode = false

    /** In live mode the player plays the stream as it comes, without seeking. */
    fun setLiveMode(live: Boolean) {
        liveMode = live
    }
}
