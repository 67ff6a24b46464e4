/*
 * Shows a password popup whose OK button stays disabled until the input is non-blank, then passes
 * the entered text and the dialog to a listener. newInstance records whether the popup is for
 * entering a room, which picks the description text, and the title in the other mode, set when the
 * dialog shows. OK does not close the dialog, so the listener decides what happens next: it can
 * call showPasswordError or hidePasswordError on this fragment, or dismiss the dialog it received.
 * The view is inflated in onCreateDialog and wired in the dialog's show listener, once the buttons
 * exist.
 */
package com.lanbelor.acropolis.mobile.view.talk.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.FragmentManager
import com.lanbelor.acropolis.mobile.R
import com.lanbelor.acropolis.mobile.ViewIds
import com.lanbelor.acropolis.mobile.extensions.hideKeyboard
import com.lanbelor.acropolis.mobile.extensions.showKeyboard
import com.lanbelor.acropolis.mobile.view.common.SimpleTextWatcher

class PasswordConfirmDialogFragment : AppCompatDialogFragment() {

    interface Listener {
        fun onPasswordConfirmed(password: String, dialog: Dialog)
    }

    companion object {
        fun newInstance(
            fragmentManager: FragmentManager,
            isEnterRoom: Boolean = true,
        ): PasswordConfirmDialogFragment {

            val fragment = PasswordConfirmDialogFragment()
            val bundle = Bundle()
            bundle.putBoolean("is_enter_room", isEnterRoom)
            fragment.arguments = bundle

            fragmentManager.beginTransaction()
                .add(fragment, "password_confirm_dialog_fragment")
                .commit()

            return fragment
        }
    }

    /**
     * Read from the arguments on each access; it is false when the arguments are missing, although
     * newInstance always writes the key, with true as its default.
     */
    private val isEnterRoom: Boolean
        get() = arguments?.getBoolean("is_enter_room", false) ?: false

    private var listener: Listener? = null
    private lateinit var customView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.NoticePopupDialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        customView = LayoutInflater.from(context)
            .inflate(R.layout.dialog_password_input, null, false)

        val builder = AlertDialog.Builder(requireActivity())
        builder.setView(customView)
        // The null click listener is replaced in the show listener, so the builder's automatic
        // dismiss on OK never happens and the dialog stays open after a wrong password.
        builder.setPositiveButton(R.string.ok, null)

        val dialog = builder.create()
        // getButton only returns the OK button once the dialog is shown, so all button and input
        // wiring happens here.
        dialog.setOnShowListener {
            if (isEnterRoom) {
                requireView().findViewById<TextView>(ViewIds.errorTextView)
                    .setText(R.string.talk_enter_popup_desc)
            } else {
                requireView().findViewById<TextView>(ViewIds.titleTextView)
                    .setText(R.string.talk_password_change)
                requireView().findViewById<TextView>(ViewIds.errorTextView)
                    .setText(R.string.talk_application_password_invalid)
            }
            // The error TextView doubles as the description line, so it is made visible from the
            // start in both modes.
            requireView().findViewById<TextView>(ViewIds.errorTextView).visibility = View.VISIBLE

            val positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
            positiveButton.setOnClickListener {
                dialog.findViewById<EditText>(ViewIds.inputEditText)!!.hideKeyboard()
                // The keyboard is hidden first; with no listener the click has no other effect and
                // the dialog stays open.
                if (listener != null) {
                    listener?.onPasswordConfirmed(
                        dialog.findViewById<EditText>(ViewIds.inputEditText)!!.text.toString(),
                        dialog
                    )
                }
            }
            // Starts disabled: typing "  " keeps it disabled, "a" enables it, and deleting back to
            // empty disables it again.
            positiveButton.isEnabled = false
            dialog.findViewById<ImageButton>(ViewIds.closeButton)!!.setOnClickListener {
                dialog.dismiss()
            }
            dialog.findViewById<EditText>(ViewIds.inputEditText)!!.addTextChangedListener(object : SimpleTextWatcher() {
                override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int,
                ) {
                    positiveButton.isEnabled =
                        dialog.findViewById<EditText>(ViewIds.inputEditText)!!.text.isNotBlank()
                }
            })
            dialog.findViewById<EditText>(ViewIds.inputEditText)!!.showKeyboard()
        }
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return customView
    }

    /**
     * Needs the fragment's view, so a call before onCreateView or after onDestroyView throws; the
     * error message replaces whichever description was shown.
     */
    fun showPasswordError() {
        requireView().findViewById<TextView>(ViewIds.errorTextView).text =
            getString(R.string.error_wrong_password)
        requireView().findViewById<TextView>(ViewIds.errorTextView).visibility = View.VISIBLE

    }

    fun hidePasswordError() {
        // INVISIBLE keeps the line's space, so the dialog keeps the same height.
        requireView().findViewById<TextView>(ViewIds.errorTextView).visibility = View.INVISIBLE
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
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
