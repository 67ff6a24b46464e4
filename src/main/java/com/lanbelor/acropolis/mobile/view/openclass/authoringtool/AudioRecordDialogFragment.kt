/*
 * Records microphone audio into a timestamped m4a file in the app's external cache, plays it back
 * and, on Done, passes the file's Uri to a listener before dismissing. Tapping record first asks
 * for the RECORD_AUDIO permission through RxPermissions; only a grant starts the MediaRecorder.
 * While recording or playing, a 250 ms Rx interval updates the elapsed time, and while recording
 * it also updates the volume image. Stopping a recording sets hasRecording, which switches the
 * sheet from the record buttons to the playback buttons. The recorder, player and hasRecording
 * together decide which buttons updateButtons shows, and all subscriptions share one
 * CompositeDisposable that is disposed with the view.
 */
package com.lanbelor.acropolis.mobile.view.openclass.authoringtool

import android.Manifest
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.media.MediaRecorder
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lanbelor.acropolis.mobile.R
import com.lanbelor.acropolis.mobile.util.DateFormats
import com.lanbelor.acropolis.mobile.util.DebugLog
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.addTo
import java.io.File
import java.util.concurrent.TimeUnit

class AudioRecordDialog: BottomSheetDialogFragment() {

    companion object {
        private const val TAG = "audio_record"

        /**
         * Divisor for the volume scale: MediaRecorder amplitudes go up to 32767, so every reading
         * maps to a level below 10.
         */
        private const val maxAmplitude = 32768

        /**
         * Returns the shown instance so the caller can keep it; the listener is not passed here
         * but resolved later in onAttach.
         */
        fun showIn(fragmentManager: FragmentManager): AudioRecordDialog {
            val fragment = AudioRecordDialog()
            fragment.show(fragmentManager, TAG)
            return fragment
        }
    }

    interface Listener {
        fun onAudioFileReady(audioFileUri: Uri)
    }

    private var listener: Listener? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment is checked before the host, so a parent that implements Listener
        // wins even if the activity does too; with neither, Done only dismisses.
        listener = when {
            parentFragment is Listener -> parentFragment as Listener
            context is Listener -> context
            else -> null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AudioRecordDialog)
        // Back presses and outside taps do not close the sheet, so it ends only through the close
        // button or Done.
        isCancelable = false
        // The name is fixed once per dialog, so recording, playback and the delivered Uri all
        // refer to the same file, and the millisecond stamp keeps each dialog's file distinct.
        fileName = "${context?.externalCacheDir?.absolutePath}/acro_audio_${
        System.currentTimeMillis()
        }.m4a"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_audio_record_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<ImageButton>(R.id.closeButton).setOnClickListener { dismiss() }
        view.findViewById<ImageButton>(R.id.recordStartButton).setOnClickListener { toggleRecording(true) } // Record start.
        view.findViewById<ImageButton>(R.id.recordStopButton).setOnClickListener { toggleRecording(false) } // Record stop.
        view.findViewById<ImageButton>(R.id.playStartButton).setOnClickListener { togglePlayback(true) } // Play back start.
        view.findViewById<ImageButton>(R.id.playStopButton).setOnClickListener { togglePlayback(false) } // Play back stop.
        view.findViewById<Button>(R.id.doneButton).setOnClickListener { deliverResult() }
        view.findViewById<TextView>(R.id.timeTextView).run { text = DateFormats.INSTANCE.formatDuration(0L) }

        // At the start nothing is recorded and there is no recorder, so only record start is
        // visible and Done is disabled.
        updateButtons()
    }

    override fun onPause() {
        super.onPause()
        // Leaving the foreground ends any recording or playback; stopping a running recorder here
        // also sets hasRecording.
        stopRecording()
        stopPlayback()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // This cancels pending permission results and the timer, whose ticks call requireView and
        // would otherwise fire after the view is gone.
        disposables.dispose()
    }

    private val rxPermissions: RxPermissions by lazy { RxPermissions(this) }

    private fun requestRecordPermission(onGranted: () -> Unit) {
        rxPermissions
            .requestEach(Manifest.permission.RECORD_AUDIO)
            .subscribe {
                // requestEach emits one result for the permission. A grant runs the callback; a
                // plain denial does nothing, so tapping record asks again; a permanent denial
                // offers the settings dialog.
                when {
                    it.granted -> onGranted()
                    it.shouldShowRequestPermissionRationale -> Unit
                    else -> showPermissionDeniedDialog()
                }
            }.addTo(disposables)
    }

    private var fileName = ""
    private val disposables = CompositeDisposable()

    private fun deliverResult() {
        listener?.onAudioFileReady(Uri.fromFile(File(fileName)))
        dismiss()
    }

    private fun toggleRecording(isRequest: Boolean) {
        if (isRequest) {
            // The permission may be granted after this returns (first run): refresh the buttons
            // then too, and never start a second recorder over a running one.
            requestRecordPermission { if (recorder == null) startRecording(); updateButtons() }
        } else {
            stopRecording()
        }
        // On the stop path this reveals play start; on the start path the buttons are refreshed
        // again inside the permission callback.
        updateButtons()
    }

    private fun togglePlayback(isRequest: Boolean) {
        if (isRequest) startPlayback() else stopPlayback()
        updateButtons()
    }

    private fun showPermissionDeniedDialog() {
        AlertDialog.Builder(requireContext())
            .setMessage(R.string.mike_usage_fail)
            .setPositiveButton(R.string.setting) { _, _ ->
                startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).also {
                    it.data = Uri.parse("package:${requireContext().packageName}")
                })
            }
            .setNegativeButton(R.string.cancel, null)
            .show()

    }

    /**
     * Holds only the latest tick subscription; recording and playback each replace it, and
     * disposeTimer cancels just this one.
     */
    private var timerDisposable: Disposable? = null

    private var recorder: MediaRecorder? = null
    private var player: MediaPlayer? = null

    /**
     * The shown code never resets this, so after one clean take the record buttons stay hidden for
     * the rest of the dialog.
     */
    private var hasRecording = false

    private fun startPlayback() {
        val player = MediaPlayer()
        try {
            player.setDataSource("$fileName")
            player.prepare()
            player.start()
            // When the audio ends this runs togglePlayback(false), which releases the player and
            // shows play start again.
            player.setOnCompletionListener { togglePlayback(false) }
        } catch (e: Exception) {
            DebugLog.instance.errorWithThrowable("AudioRecordDialogFragment", "Failed player prepare or start.", e)
            player.release()
            this.player = null
            return
        }

        this.player = player
        // Ticks start at once and repeat every 250 ms; a position of 2750 ms shows as 2 seconds
        // because toSeconds truncates.
        timerDisposable = Observable.interval(0, 250, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                val playTime = this.player?.currentPosition?.toLong() ?: 0L
                requireView().findViewById<TextView>(R.id.timeTextView).run {
                    text = DateFormats.INSTANCE.formatDuration(TimeUnit.MILLISECONDS.toSeconds(playTime))
                }
            }.addTo(disposables)
    }

    private fun startRecording() {
        val recorder = MediaRecorder()

        // MediaRecorder requires this order: source, then output format, then file and encoder,
        // all before prepare.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC)
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        recorder.setOutputFile(fileName)
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)

        try {
            recorder.prepare()
            recorder.start()
        } catch (e: Exception) {
            DebugLog.instance.errorWithThrowable("AudioRecordDialogFragment", "Failed recorder prepare or start.", e)
            recorder.release()
            this.recorder = null
            return
        }

        this.recorder = recorder
        // Elapsed time is wall-clock time from just after start succeeded.
        val startMillis = System.currentTimeMillis()

        timerDisposable = Observable.interval(0, 250, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe { requireView().findViewById<TextView>(R.id.timeTextView).run { text = DateFormats.INSTANCE.formatDuration(0L) } }
            .subscribe {
                // getMaxAmplitude returns the peak since its previous call, so each tick shows the
                // loudest sample of the last 250 ms, or 0 once the recorder is gone.
                val amplitude = this.recorder?.maxAmplitude ?: 0
                // Scale the current amplitude to an image level from 0 to 9.
                requireView().findViewById<ImageView>(R.id.volumeImageView).apply {
                    // For example, 16384 * 10 / 32768 gives level 5, and the maximum 32767 gives
                    // 9.
                    setImageLevel(amplitude * 10 / maxAmplitude)
                }
                requireView().findViewById<TextView>(R.id.timeTextView).run {
                    text = DateFormats.INSTANCE.formatDuration(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - startMillis))
                }
            }.addTo(disposables)
    }

    private fun stopPlayback() {
        disposeTimer()
        // Release alone is enough, since it frees the player in any state.
        player?.release()
        player = null
    }

    private fun stopRecording() {
        disposeTimer()
        recorder?.let {
            try {
                // stop throws a RuntimeException when no valid audio was captured, for example
                // when stop follows start immediately; catching it still lets the recorder be
                // released.
                it.stop()
                // Set only when a live recorder stopped cleanly, so stopping with nothing recorded
                // never enables playback or Done.
                hasRecording = true
            } catch (e: RuntimeException) {
                DebugLog.instance.errorWithThrowable("AudioRecordDialogFragment", "Failed recorder stop.", e)
            }
            it.release()
        }
        recorder = null
    }

    private fun disposeTimer() {
        // CompositeDisposable.remove also disposes the removed item, so the tick stops while the
        // permission subscriptions stay.
        timerDisposable?.let { disposables.remove(it) }
    }

    private fun updateButtons() {
        // Four exclusive states come from hasRecording plus whether recorder or player is set; for
        // example, hasRecording false with a recorder set shows only record stop.
        val isNotRecording = !hasRecording && recorder == null
        requireView().findViewById<ImageButton>(R.id.recordStartButton).apply {
            visibility = if (isNotRecording) View.VISIBLE else View.GONE
        }

        val isRecording = !hasRecording && recorder != null
        requireView().findViewById<ImageButton>(R.id.recordStopButton).apply {
            visibility = if (isRecording) View.VISIBLE else View.GONE
        }

        val isNotPlaying = hasRecording && player == null
        requireView().findViewById<ImageButton>(R.id.playStartButton).apply {
            visibility = if (isNotPlaying) View.VISIBLE else View.GONE
        }

        val isPlaying = hasRecording && player != null
        requireView().findViewById<ImageButton>(R.id.playStopButton).apply {
            visibility = if (isPlaying) View.VISIBLE else View.GONE
        }

        requireView().findViewById<Button>(R.id.doneButton).apply {
            isEnabled = hasRecording
        }

        requireView().findViewById<TextView>(R.id.descTextView).apply {
            // The four flags cover every combination, so the empty-text branch is never reached.
            text = when {
                isNotRecording -> getString(R.string.recording_start)
                isRecording -> getString(R.string.recording_end)
                isNotPlaying -> getString(R.string.recorded_play_start)
                isPlaying -> getString(R.string.recorded_play_end)
                else -> ""
            }
        }

        // The screen stays awake only while recording, so the display does not sleep during a
        // take.
        requireView().findViewById<ImageButton>(R.id.recordStopButton).keepScreenOn = isRecording
    }
}
