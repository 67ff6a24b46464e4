/*
 * Action that dismisses its dialog, run when the header image upload stream terminates.
 */
package com.lanbelor.acropolis.mobile.view.openclass.authoringtool

import androidx.appcompat.app.AlertDialog
import io.reactivex.functions.Action

class HeaderUploadDismisser(private val dialog: AlertDialog) : Action {

    override fun run() {
        dialog.dismiss()
    }
}
