/*
 * Shows an alert dialog where the user types an external URL, and hands a valid one to the parent
 * fragment. The static show method checks that the given fragment implements Listener. It then
 * adds the dialog to that fragment's child fragment manager, so parentFragment inside the dialog
 * is that fragment. onCreateDialog builds the dialog with null button handlers and lets
 * ExternalLinkShowListener attach the confirm handler once the dialog is shown. Because of this,
 * an invalid entry keeps the dialog open and reveals the error text.
 */
package com.lanbelor.acropolis.mobile.view.openclass.authoringtool

import android.app.Dialog
import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.lanbelor.acropolis.mobile.R
import com.lanbelor.acropolis.mobile.ViewIds

class ExternalLinkSourceDialogFragment : DialogFragment() {
    private fun isWebUrl(url: String) = Patterns.WEB_URL.matcher(url).matches()

    interface Listener {
        fun onExternalLinkSelected(link: String)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val confirmListener = View.OnClickListener {
            // dialog is the fragment's current Dialog; if there is none, the click does nothing.
            val rootView = dialog ?: return@OnClickListener
            val editText =
                rootView.findViewById<EditText>(ViewIds.externalUrlEditText)!!
            val linkText = editText.text.toString()

            // matches() requires the whole entered text to fit WEB_URL. On success, the cast of
            // parentFragment relies on show having already checked for Listener.
            if (isWebUrl(linkText)) {
                (parentFragment as Listener).onExternalLinkSelected(linkText)
                dismiss()
            } else {
                val errorText =
                    rootView.findViewById<TextView>(ViewIds.externalUrlErrorText)!!

                errorText.visibility = View.VISIBLE
                errorText.setText(R.string.invalid_address)
            }
        }

        val dialogBuilder = AlertDialog.Builder(requireContext())
        dialogBuilder.setView(R.layout.dialog_external_link_source)
        dialogBuilder.setPositiveButton(R.string.ok, null)
        dialogBuilder.setNegativeButton(R.string.cancel, null)
        val dialog = dialogBuilder.create()
        dialog.setOnShowListener(ExternalLinkShowListener(dialog, confirmListener))

        return dialog
    }

    companion object {
        /**
         * Throws before any dialog is created if the fragment cannot receive the result.
         */
        fun show(fragment: Fragment) {
            val target = fragment as? Listener
            if (target == null) {
                val message = "Fragment must implement ${Listener::class.java.name}"
                throw IllegalArgumentException(message)
            }

            with(ExternalLinkSourceDialogFragment()) {
                show(fragment.childFragmentManager, "externalLinkSource")
            }
        }
    }
}
