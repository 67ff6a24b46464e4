/*
 * A no-op dismiss listener for dialogs that need one but react to nothing.
 */
package com.lanbelor.acropolis.mobile.view.common.video

import android.content.DialogInterface

object EmptyDismissListener : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        // NOP
    }
}
