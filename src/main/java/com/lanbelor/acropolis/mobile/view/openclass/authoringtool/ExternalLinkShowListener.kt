/*
 * When the dialog appears, this moves the cursor in the URL field with setSelectionFromLastIndex.
 * It also replaces the positive button's click handler with the supplied listener, so a press runs
 * that listener instead of the dialog's default handling, which would close the dialog.
 */
package com.lanbelor.acropolis.mobile.view.openclass.authoringtool

import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import com.lanbelor.acropolis.mobile.ViewIds
import com.lanbelor.acropolis.mobile.extensions.setSelectionFromLastIndex

internal class ExternalLinkShowListener(
        private val dialog: AlertDialog,
        private val listener: View.OnClickListener
) : DialogInterface.OnShowListener {
    override fun onShow(dialogInterface: DialogInterface) {
        val editText = dialog.findViewById<EditText>(ViewIds.externalUrlEditText)!!
        editText.setSelectionFromLastIndex()
        // getButton only returns the button once the dialog has been shown, which is why the
        // handler is attached in onShow and not when the dialog is built.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(listener)
    }
}
