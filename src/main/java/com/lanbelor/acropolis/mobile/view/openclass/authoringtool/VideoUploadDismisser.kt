/*
 * Action that dismisses its dialog when a video upload stream terminates.
 */
package com.lanbelor.acropolis.mobile.view.openclass.authoringtool

import androidx.appcompat.app.AlertDialog
import io.reactivex.functions.Action

class VideoUploadDismisser(private val dialog: AlertDialog) : Action {

    override fun run() {
        dialog.dismiss()
    }
}
