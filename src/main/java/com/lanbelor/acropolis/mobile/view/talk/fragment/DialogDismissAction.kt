/*
 * Adapts an AlertDialog into an RxJava Action that dismisses the dialog when run.
 */
package com.lanbelor.acropolis.mobile.view.talk.fragment

import androidx.appcompat.app.AlertDialog
import io.reactivex.functions.Action

internal class DialogDismissAction(private val dialog: AlertDialog) : Action {
    override fun run() {
        dialog.dismiss()
    }

}
