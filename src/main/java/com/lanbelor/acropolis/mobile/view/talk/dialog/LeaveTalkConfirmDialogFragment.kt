/*
 * Shows a confirmation popup for leaving a talk: it displays the talk's name and passes the talk's
 * content id to a listener when the user confirms. newInstance stores the id and name in the
 * arguments and adds the fragment by tag without a container, so it appears only as a dialog.
 * onCreate reads the arguments back, onCreateDialog builds the view, and onCreateView returns that
 * same view to the fragment. onAttach picks the listener, checking the parent fragment first and
 * the host context second.
 */
package com.lanbelor.acropolis.mobile.view.talk.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.FragmentManager
import com.lanbelor.acropolis.mobile.R
import com.lanbelor.acropolis.mobile.ViewIds

class LeaveTalkConfirmDialogFragment : AppCompatDialogFragment() {

    /**
     * Implemented by a parent fragment or the host activity; it is called with the content id only
     * on confirm, never on cancel.
     */
    interface Listener {
        fun onLeaveTalk(contentId: String)
    }

    companion object {
        fun newInstance(
            fragmentManager: FragmentManager,
            contentId: String,
            talkName: String?,
        ): LeaveTalkConfirmDialogFragment {

            val fragment = LeaveTalkConfirmDialogFragment()
            val bundle = Bundle()
            bundle.putString("content_id", contentId)
            bundle.putString("talk_name", talkName)
            fragment.arguments = bundle

            // Adding without a container view means the fragment shows only as its dialog; commit
            // is asynchronous, so the returned fragment's lifecycle may not have run yet.
            fragmentManager.beginTransaction()
                .add(fragment, "leave_talk_confirm_dialog_fragment")
                .commit()

            return fragment
        }
    }

    private lateinit var contentId: String
    private lateinit var talkName: String

    private var listener: Listener? = null
    private lateinit var customView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.NoticePopupDialog)
        // content_id is required. A null talkName passed to newInstance is shown as an empty name.
        contentId = arguments?.getString("content_id")!!
        talkName = arguments?.getString("talk_name").orEmpty()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        customView = LayoutInflater.from(context)
            .inflate(R.layout.dialog_leave_talk, null, false)
        // The listener is notified before dismiss; with no listener, confirm just closes the popup
        // like cancel.
        customView.findViewById<Button>(ViewIds.confirmButton).setOnClickListener {
            listener?.onLeaveTalk(contentId)
            dismiss()
        }
        customView.findViewById<Button>(ViewIds.cancelButton).setOnClickListener {
            dismiss()
        }
        customView.findViewById<TextView>(ViewIds.cafeNameTextView).text =
            getString(R.string.general_pack_string, talkName)

        val builder = AlertDialog.Builder(requireActivity())
        builder.setView(customView)
        builder.setCancelable(false)
        return builder.create()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // Returns the view inflated in onCreateDialog, which the dialog lifecycle runs before this
        // method, so the lateinit field is set by then.
        return customView
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment is checked before the context, so a hosting fragment wins over the
        // activity; if neither implements Listener, both buttons only dismiss.
        listener = if (parentFragment is Listener) {
            parentFragment as Listener
        } else if (context is Listener) {
            context
        } else {
            null
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
