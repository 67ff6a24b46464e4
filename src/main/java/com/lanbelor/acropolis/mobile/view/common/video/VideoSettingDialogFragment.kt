/*
 * Shows a bottom sheet of video options (audio, subtitles, cast) where the caller chooses through
 * a bit mask which options appear, and forwards the tapped option to a listener. show stores the
 * mask in the arguments and adds the sheet to the calling fragment's child fragment manager, so
 * onAttach picks that fragment as listener before the host context. Each visible option button
 * dismisses the sheet and then calls its own listener method; the cancel button only dismisses.
 */
package com.lanbelor.acropolis.mobile.view.common.video

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lanbelor.acropolis.mobile.R
import com.lanbelor.acropolis.mobile.ViewIds
import com.lanbelor.acropolis.mobile.util.FeatureFlags
import com.lanbelor.acropolis.mobile.view.common.dialog.ExpandedBottomSheetDialog

class VideoSettingDialogFragment : BottomSheetDialogFragment() {

    companion object {
        /**
         * flags is a bit mask: 2 shows audio, 4 subtitles, 8 cast; for example 6 shows audio and
         * subtitles.
         */
        fun show(fragment: Fragment, flags: Int) {
            val args = Bundle().apply {
                putInt("flags", flags)
            }
            VideoSettingDialogFragment().apply {
                arguments = args
            }.show(fragment.childFragmentManager, "videoSetting")
        }
    }

    interface Listener {
        fun onAudioClick()

        fun onSubtitleClick()

        fun onCastClick()
    }

    /**
     * Null if neither the parent fragment nor the context implements Listener; option taps then
     * only close the sheet.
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
        val view = inflater.inflate(R.layout.dialog_video_setting, container, false)

        // Each set bit in flags shows one option button
        val flags = arguments?.getInt("flags") ?: 0

        // Buttons are only ever switched to VISIBLE here, so an option whose bit is clear keeps
        // the visibility its layout gives it; with no arguments flags is 0 and no option is made
        // visible.
        if ((flags and 2) != 0) {
            view.findViewById<Button>(ViewIds.audioButton).apply {
                visibility = View.VISIBLE
                setOnClickListener {
                    // dismiss runs before the callback, so the sheet is already closing when the
                    // listener reacts.
                    dismiss()
                    listener?.onAudioClick()
                }
            }
        }

        if ((flags and 4) != 0) {
            view.findViewById<Button>(ViewIds.subtitleButton).apply {
                visibility = View.VISIBLE
                setOnClickListener {
                    dismiss()
                    listener?.onSubtitleClick()
                }
            }
        }

        // Cast needs both bit 8 and the feature flag: with flags = 10 audio is shown, and cast
        // only when FeatureFlags.isCastEnabled() returns true.
        if (((flags and 8) != 0) && FeatureFlags.isCastEnabled()) {
            view.findViewById<Button>(ViewIds.castButton).apply {
                visibility = View.VISIBLE
                setOnClickListener {
                    dismiss()
                    listener?.onCastClick()
                }
            }
        }

        view.findViewById<Button>(ViewIds.cancelButton).setOnClickListener {
            dismiss()
        }

        return view
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
