/*
 * Plays one sound file on a page of the open class viewer, using a single MediaPlayer. The player
 * is made on the first tap of the play button and released with the view. The player and the
 * prepared flag are shared by the tap handler, the seek bar listener, the progress runnable and
 * the lifecycle callbacks, and each checks prepared before it calls start, pause or seekTo. Once
 * the player is prepared, a runnable reposts itself on the view every 500 ms to copy the duration
 * and position into the seek bar.
 */
package com.lanbelor.acropolis.mobile.view.openclass.contentviewer

import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.SeekBar
import androidx.fragment.app.Fragment
import com.lanbelor.acropolis.mobile.R
import com.lanbelor.acropolis.mobile.extensions.showToast
import kotlinx.android.synthetic.main.fragment_open_class_sound.*

/**
 * A page of the open class viewer that plays a sound (OpenClass.Sound.filePath): the play button
 * starts and pauses it, the seek bar shows and moves the position. Leaving the page pauses it.
 */
class OpenClassSoundFragment : Fragment() {

    companion object {
        /**
         * The path goes in the arguments bundle under "file_path", which togglePlayback reads on
         * the first tap; the arguments survive fragment recreation.
         */
        fun newInstance(filePath: String): OpenClassSoundFragment = OpenClassSoundFragment().apply {
            arguments = Bundle().apply { putString("file_path", filePath) }
        }
    }

    // Null until the first tap, and again after an error or onDestroyView releases it; a non-null
    // player with prepared false is still loading.
    private var player: MediaPlayer? = null
    private var prepared = false
    private val progressUpdater = object : Runnable {
        override fun run() {
            // With no player it returns without reposting, so the loop ends on the tick after an
            // error clears the player.
            val player = player ?: return
            // soundSeekBar is a synthetic view lookup that is null without a view, hence the
            // check; max is set on each tick because the duration is known only after preparation.
            if (prepared && soundSeekBar != null) {
                soundSeekBar.max = player.duration
                soundSeekBar.progress = player.currentPosition
            }
            view?.postDelayed(this, 500)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_open_class_sound, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        soundPlayImageButton.setOnClickListener { togglePlayback() }
        soundSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Only drags by the user seek; progress set by progressUpdater arrives with
                // fromUser false.
                if (fromUser && prepared) player?.seekTo(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}

            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    private fun togglePlayback() {
        val current = player
        // Example: the first tap creates and prepares a player. Taps while it loads (player set,
        // prepared false) do nothing, and once it is prepared each tap switches between play and
        // pause.
        if (current == null) {
            // Prepared on the first tap; playback starts once the sound is loaded.
            MediaPlayer().apply {
                player = this
                setAudioStreamType(AudioManager.STREAM_MUSIC)
                // Runs when prepareAsync finishes: playback starts at once, the button shows pause
                // and the progress loop begins.
                setOnPreparedListener {
                    prepared = true
                    it.start()
                    soundPlayImageButton?.setImageResource(android.R.drawable.ic_media_pause)
                    view?.post(progressUpdater)
                }
                // At the end the button goes back to play; the player stays prepared, so the next
                // tap calls start() on it again.
                setOnCompletionListener { soundPlayImageButton?.setImageResource(android.R.drawable.ic_media_play) }
                // Returning true marks the error as handled, so the completion listener is not
                // called as well; with the player cleared, the next tap begins again with a new
                // one.
                setOnErrorListener { _, _, _ ->
                    prepared = false
                    showToast(R.string.network_fail_try_again)
                    release()
                    player = null
                    true
                }
                // A failure while setting the source or starting preparation takes the same path
                // as the error listener: a toast, release, and no player.
                try {
                    setDataSource(requireArguments().getString("file_path"))
                    prepareAsync()
                } catch (e: Exception) {
                    showToast(R.string.network_fail_try_again)
                    release()
                    player = null
                }
            }
        } else if (prepared) {
            if (current.isPlaying) {
                current.pause()
                soundPlayImageButton.setImageResource(android.R.drawable.ic_media_play)
            } else {
                current.start()
                soundPlayImageButton.setImageResource(android.R.drawable.ic_media_pause)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Pauses only a player that is prepared and playing; the button is reset to play in either
        // case.
        player?.takeIf { prepared && it.isPlaying }?.pause()
        soundPlayImageButton?.setImageResource(android.R.drawable.ic_media_play)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        view?.removeCallbacks(progressUpdater)
        // The sound lives as long as the view: a recreated view starts with no player and needs a
        // new tap.
        player?.release()
        player = null
        prepared = false
    }
}
