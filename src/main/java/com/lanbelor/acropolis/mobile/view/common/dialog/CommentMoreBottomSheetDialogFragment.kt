/*
 * Shows a bottom sheet of modify, delete, report and cancel actions for one comment. A flags
 * bitmask decides which of the first three are made visible. show() packs the comment id, reply
 * mode, target user and flags into the arguments. onAttach picks the listener. onCreateView reads
 * the arguments back, sets button visibility, and wires each button to the matching Listener call.
 */
package com.lanbelor.acropolis.mobile.view.common.dialog

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.lanbelor.acropolis.mobile.R
import kotlinx.android.synthetic.main.dialog_comment_more.view.*

class CommentMoreBottomSheetDialogFragment : BottomSheetDialogFragment() {

    // Stays null when neither parentFragment nor the context implements Listener; buttons then only run
    // dismiss().
    private var listener: Listener? = null

    interface Listener {
        /**
         * Only onReport also receives the target user id.
         */
        fun onReport(commentId: String, replyMode: Boolean, targetUserId: String)
        fun onModify(commentId: String, replyMode: Boolean)
        fun onDelete(commentId: String, replyMode: Boolean)
    }

    companion object {
        fun show(fragment: Fragment, commentId: String, replyMode: Boolean, targetUserId: String, flags: Int) {
            val args = Bundle().apply {
                putString("comment_id", commentId)
                putBoolean("reply_mode", replyMode)
                putString("target_user_id", targetUserId)
                putInt("flags", flags)
            }
            val dialog = CommentMoreBottomSheetDialogFragment()
            dialog.setArguments(args)
            // Showing through the given fragment's childFragmentManager makes that fragment the
            // parentFragment seen in onAttach, so it can get callbacks by implementing Listener.
            dialog.show(fragment.childFragmentManager, "commentMore")
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // parentFragment is checked first, so it wins when both it and the context implement Listener.
        listener = when {
            parentFragment is Listener -> parentFragment as Listener
            context is Listener -> context
            else -> null
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dialog_comment_more, container, false)
        // Missing arguments fall back to an empty string, false or 0 instead of failing.
        val commentId = arguments?.getString("comment_id") ?: ""
        val replyMode = arguments?.getBoolean("reply_mode") ?: false
        val targetUserId = arguments?.getString("target_user_id") ?: ""
        // Only the checks below make buttons visible; their starting visibility comes from the
        // layout. Example: flags 6 (2 or 4) shows modify, delete, report and cancel, flags 4 shows
        // report and cancel, and flags 0 shows only cancel. Other bits are ignored.
        val flags = arguments?.getInt("flags") ?: 0
        // bit 2: comment can be modified and deleted
        if ((flags and 2) != 0) {
            view.modifyCommentButton.visibility = View.VISIBLE
            view.deleteCommentButton.visibility = View.VISIBLE
        }
        // bit 4: comment can be reported
        if ((flags and 4) != 0) {
            view.reportCommentButton.visibility = View.VISIBLE
        }
        // Cancel is made visible whatever the flags are.
        view.cancelCommentButton.visibility = View.VISIBLE

        view.modifyCommentButton.setOnClickListener {
            // The listener is told before dismiss() runs, in every handler below.
            listener?.onModify(commentId, replyMode)
            dismiss()
        }
        view.deleteCommentButton.setOnClickListener {
            listener?.onDelete(commentId, replyMode)
            dismiss()
        }
        view.reportCommentButton.setOnClickListener {
            listener?.onReport(commentId, replyMode, targetUserId)
            dismiss()
        }
        // Cancel only closes the sheet and sends nothing to the listener.
        view.cancelCommentButton.setOnClickListener {
            dismiss()
        }

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
