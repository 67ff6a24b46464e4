/*
 * Action that dismisses its dialog when a PDF upload stream terminates.
 */
package com.lanbelor.acropolis.mobile.view.openclass.authoringtool

import androidx.appcompat.app.AlertDialog
import io.reactivex.functions.Action

class PdfUploadDismisser(private val dialog: AlertDialog) : Action {

    override fun run() {
        dialog.dismiss()
    }
}
