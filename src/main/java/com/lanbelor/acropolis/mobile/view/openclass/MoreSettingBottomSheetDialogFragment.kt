/*
 * Bottom-sheet menu offering modify, delete, report and cancel actions to a parent fragment. show
 * packs the target user id and flags into the arguments and attaches the sheet to the caller's
 * childFragmentManager. That is why onCreateView can reach the caller as parentFragment and cast
 * it to Listener. Each action button calls the matching Listener method and then dismisses the
 * sheet.
 */
package com.lanbelor.acropolis.mobile.view.openclass

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lanbelor.acropolis.mobile.R
import kotlinx.android.synthetic.main.dialog_openclass_detail_more.view.*

class MoreSettingBottomSheetDialogFragment: BottomSheetDialogFragment() {

    companion object {
        fun show(fragment: Fragment, targetUserId: String, flags: Int) {
            // Rejecting callers that are not a Listener here keeps the parentFragment casts in the
            // click handlers from failing later.
            if (fragment !is Listener) {
                throw IllegalArgumentException("Fragment must implement ${Listener::class.java.name}")
            }

            val args = Bundle()
            args.putString("target_user_id", targetUserId)
            args.putInt("flags", flags)

            val dialog = MoreSettingBottomSheetDialogFragment()
            dialog.arguments = args
            dialog.show(fragment.childFragmentManager, "moreSetting")
        }
    }

    interface Listener {
        fun onModify()
        fun onDelete()
        fun onReport(targetUserId: String)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.dialog_openclass_detail_more, container, false)
        val args = arguments
        val targetUserId = args?.getString("target_user_id") ?: ""
        val flags = args?.getInt("flags") ?: 0

        // Flags 0 shows modify and delete, and 1 shows report. Any other value makes only cancel
        // visible here. Missing arguments count as 0.
        if (flags == 0) {
            rootView.modifyButton.visibility = View.VISIBLE
            rootView.deleteButton.visibility = View.VISIBLE
        }
        else if (flags == 1) {
            rootView.reportButton.visibility = View.VISIBLE
        }
        rootView.cancelButton.visibility = View.VISIBLE

        rootView.modifyButton.setOnClickListener { (parentFragment as Listener).onModify() ; dismiss() }
        rootView.deleteButton.setOnClickListener { (parentFragment as Listener).onDelete() ; dismiss() }
        rootView.reportButton.setOnClickListener { (parentFragment as Listener).onReport(targetUserId) ; dismiss() }
        rootView.cancelButton.setOnClickListener { dismiss() }
        return rootView
    }
}
