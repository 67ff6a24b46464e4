/*
 * Builds alert dialogs from the dialog_progress layout with a message text. A Cancel button that
 * calls back is added only when a callback is given. The show variants build the dialog through
 * createDialog and then display it. currentDialog is set only in createDialog, so it always refers
 * to the last dialog built.
 */
package com.lanbelor.acropolis.mobile.view.common

import android.content.Context
import android.view.LayoutInflater
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.lanbelor.acropolis.mobile.R
import com.lanbelor.acropolis.mobile.ViewIds

/**
 * Utility class to show a dialog with titleless progress bar and message text.
 */
object ProgressDialogHelper {
    interface DialogCancelCallback {
        fun onCancel()
    }

    private var currentDialog: AlertDialog? = null

    /**
     * Creates a progress dialog.
     */
    @JvmOverloads
    fun createDialogFromId(context: Context, messageId: Int, callback: DialogCancelCallback? = null): AlertDialog {
        val string = context.getString(messageId)
        return createDialog(context, string, callback)
    }

    /**
     * Creates a progress dialog.
     */
    @JvmOverloads
    fun createDialog(context: Context, message: String, callback: DialogCancelCallback? = null): AlertDialog {
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null)
        val textView = view.findViewById<TextView>(ViewIds.messageTextView)
        textView.text = message
        val builder = AlertDialog.Builder(context)
        builder.setView(view)
        // Back and outside touches don't close the dialog; only the Cancel button, or code
        // dismissing the returned dialog, does.
        builder.setCancelable(false)
        if (callback != null) {
            builder.setNegativeButton(R.string.cancel) { _, _ -> callback.onCancel() }
        }
        val create = builder.create()
        currentDialog = create
        return create
    }

    /**
     * Shows a progress dialog.
     */
    @JvmOverloads
    fun showDialogFromId(context: Context, messageId: Int, callback: DialogCancelCallback? = null): AlertDialog {
        val message = context.getString(messageId)
        return showDialog(context, message, callback)
    }

    /**
     * Shows a progress dialog.
     */
    @JvmOverloads
    fun showDialog(context: Context, message: String, callback: DialogCancelCallback? = null): AlertDialog {
        createDialog(context, message, callback)
        // createDialog set currentDialog on the line above, so the non-null assertion holds when
        // calls come from a single thread.
        val dialog = currentDialog!!
        dialog.show()
        return dialog
    }
}
