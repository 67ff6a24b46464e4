/*
 * Shows a bottom sheet of actions for one content item. The caller's flags bitmask decides which
 * buttons become visible, and the position is passed back unchanged to the chosen action. The
 * companion show method rejects any host fragment that does not implement Listener and attaches
 * the sheet to that fragment's child fragment manager. As a result, parentFragment inside the
 * sheet is the host, and the cast in each click handler holds. Each action button calls one
 * Listener method and then dismisses the sheet.
 */
package com.lanbelor.acropolis.mobile.view.openclass.authoringtool

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lanbelor.acropolis.mobile.R

class ContentSettingBottomSheetDialogFragment : BottomSheetDialogFragment() {

    /**
     * Callbacks the host implements; each one receives the item position that was given to show.
     */
    interface Listener {

        fun setRepresentativeImage(position: Int)

        fun setRegistrationImage(position: Int)

        fun deleteImage(position: Int)

        fun editCaption(position: Int)

        fun clearCaption(position: Int)

        fun deleteText(position: Int)

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_content_setting, container, false)
        // Null only if the arguments are missing; show always sets them, and the position!! calls
        // rely on that.
        val position =arguments?.getInt("position")
        // For example, flags 10 (2 plus 8) makes only the representative-image and delete-image
        // buttons visible.
        val flags = arguments?.getInt("flags") ?: 0
        // Buttons are only ever made visible here, so a button whose bit is clear keeps the
        // visibility set in the layout.
        if (flags and 2 != 0) {
            view.findViewById<Button>(R.id.representativeImageSettingTextView).visibility = View.VISIBLE
        }
        if (flags and 4 != 0) {
            view.findViewById<Button>(R.id.registrationImageTextView).visibility = View.VISIBLE
        }
        if (flags and 8 != 0) {
            view.findViewById<Button>(R.id.deleteImageTextView).visibility = View.VISIBLE
        }
        // 16 offers a caption (the add button), 32 removes the shown one (the copy button).
        if (flags and 16 != 0) {
            view.findViewById<Button>(R.id.addContentTextView).visibility = View.VISIBLE
        }
        if (flags and 32 != 0) {
            view.findViewById<Button>(R.id.copyContentTextView).visibility = View.VISIBLE
        }
        if (flags and 0x40 != 0) {
            view.findViewById<Button>(R.id.deleteTextView).visibility = View.VISIBLE
        }
        // Listeners are set on every button, visible or not, and parentFragment is read again on
        // each click.
        view.findViewById<Button>(R.id.representativeImageSettingTextView).setOnClickListener {
            (parentFragment as Listener).setRepresentativeImage(position!!)
            dismiss()
        }
        view.findViewById<Button>(R.id.registrationImageTextView).setOnClickListener {
            (parentFragment as Listener).setRegistrationImage(position!!)
            dismiss()
        }
        view.findViewById<Button>(R.id.deleteImageTextView).setOnClickListener {
            (parentFragment as Listener).deleteImage(position!!)
            dismiss()
        }
        view.findViewById<Button>(R.id.addContentTextView).setOnClickListener {
            (parentFragment as Listener).editCaption(position!!)
            dismiss()
        }
        view.findViewById<Button>(R.id.copyContentTextView).setOnClickListener {
            (parentFragment as Listener).clearCaption(position!!)
            dismiss()
        }
        view.findViewById<Button>(R.id.deleteTextView).setOnClickListener {
            (parentFragment as Listener).deleteText(position!!)
            dismiss()
        }
        // Cancel calls no Listener method.
        view.findViewById<Button>(R.id.cancelTextView).setOnClickListener {
            dismiss()
        }
        return view
    }

    companion object {

        /**
         * The check runs before any fragment transaction, so a wrong host fails at the call site
         * rather than on the first tap.
         */
        fun show(fragment: Fragment, position: Int, flags: Int) {
            if (fragment !is Listener) {
                throw IllegalArgumentException("Fragment must implement ${Listener::class.java.name}")
            }
            Bundle().let {
                it.putInt("flags", flags)
                it.putInt("position", position)
                // The fixed tag contentSetting names the sheet within the host's child fragment
                // manager.
                ContentSettingBottomSheetDialogFragment().apply {
                    arguments = it
                }.show(fragment.childFragmentManager, "contentSetting")
            }
        }
    }
}
