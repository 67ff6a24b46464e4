/*
 * Shows a bottom sheet that lets the user pick a video playback speed from four fixed values and
 * reports the pick to whoever opened it. The companion show stores the current speed in the
 * arguments and adds the sheet to the calling fragment's child fragment manager, so onAttach finds
 * that fragment as parentFragment and uses it as the listener, falling back to the host context.
 * onCreateView routes every row and the cancel button to the fragment's own onClick and marks the
 * row whose value equals the stored speed. onClick dismisses the sheet and then maps the clicked
 * row back to a speed.
 */
package com.lanbelor.acropolis.mobile.view.common.video

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lanbelor.acropolis.mobile.R
import com.lanbelor.acropolis.mobile.ViewIds
import com.lanbelor.acropolis.mobile.view.common.dialog.ExpandedBottomSheetDialog

/**
 * The fragment itself is the one click listener for all four speed rows and the cancel button, so
 * onClick tells them apart by view id.
 */
class VideoPlaybackSpeedDialogFragment: BottomSheetDialogFragment(), View.OnClickListener {

    companion object {
        /**
         * The speed passed here only decides which row gets a checkmark; the listener later
         * receives one of the four fixed values, not this one.
         */
        fun show(fragment: Fragment, speed: Float) {
            val args = Bundle().apply {
                putFloat("current_speed", speed)
            }
            VideoPlaybackSpeedDialogFragment().apply {
                arguments = args
            }.show(fragment.childFragmentManager, "videoPlaybackSpeed")
        }
    }

    interface Listener {
        fun onSpeedSelected(speed: Float)
    }

    /**
     * Resolved in onAttach; it stays null when neither the parent fragment nor the host context
     * implements Listener, and then a pick only closes the sheet.
     */
    private var listener: Listener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return ExpandedBottomSheetDialog(requireContext())
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        listener = (parentFragment as? Listener) ?: (context as? Listener)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.dialog_video_playback_speed, container, false)


        // Falls back to 0F when there are no arguments, which matches none of the four rows, so no
        // checkmark is made visible.
        val speed = arguments?.getFloat("current_speed") ?: 0F

        view.findViewById<ConstraintLayout>(ViewIds.playbackSpeed100Button).apply {
            this.setOnClickListener(this@VideoPlaybackSpeedDialogFragment)
            // Exact float comparison: 1.0, 1.25, 1.5 and 2.0 are exactly representable, so a speed
            // passed as 1.25F matches its row, while a value such as 1.75F leaves every row
            // unchecked.
            if (speed == 1.0F) {
                this.findViewById<ImageView>(ViewIds.playbackSpeed100CheckImageView).visibility =
                    View.VISIBLE
            }
        }

        view.findViewById<ConstraintLayout>(ViewIds.playbackSpeed125Button).apply {
            this.setOnClickListener(this@VideoPlaybackSpeedDialogFragment)
            if (speed == 1.25F) {
                this.findViewById<ImageView>(ViewIds.playbackSpeed125CheckImageView).visibility =
                    View.VISIBLE
            }
        }

        view.findViewById<ConstraintLayout>(ViewIds.playbackSpeed150Button).apply {
            this.setOnClickListener(this@VideoPlaybackSpeedDialogFragment)
            if (speed == 1.5F) {
                this.findViewById<ImageView>(ViewIds.playbackSpeed150CheckImageView).visibility =
                    View.VISIBLE
            }
        }

        view.findViewById<ConstraintLayout>(ViewIds.playbackSpeed200Button).apply {
            this.setOnClickListener(this@VideoPlaybackSpeedDialogFragment)
            if (speed == 2.0F) {
                this.findViewById<ImageView>(ViewIds.playbackSpeed200CheckImageView).visibility =
                    View.VISIBLE
            }
        }


        // The cancel button shares onClick; its id matches no speed, so it only dismisses.
        view.findViewById<Button>(ViewIds.cancelButton).setOnClickListener(this)

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onClick(v: View) {
        // Dismissing comes before the id check, so the sheet closes even for a view that maps to
        // no speed and returns early below.
        dismiss()
        val speed = when (v.id) {
            R.id.playbackSpeed100Button -> 1.0F
            R.id.playbackSpeed125Button -> 1.25F
            R.id.playbackSpeed150Button -> 1.5F
            R.id.playbackSpeed200Button -> 2.0F
            else -> return
        }

        listener?.onSpeedSelected(speed)
    }
}
