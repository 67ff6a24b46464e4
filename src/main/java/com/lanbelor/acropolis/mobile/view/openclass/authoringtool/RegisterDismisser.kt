/*
 * Action that dismisses its dialog when the forbidden-word check stream terminates.
 */
package com.lanbelor.acropolis.mobile.view.openclass.authoringtool

import androidx.appcompat.app.AlertDialog
import io.reactivex.functions.Action

class RegisterDismisser(private val dialog: AlertDialog) : Action {

    override fun run() {
        dialog.dismiss()
    }
}
