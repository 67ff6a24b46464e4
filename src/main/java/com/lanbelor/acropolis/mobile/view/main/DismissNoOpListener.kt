/*
 * Dialog dismiss listener whose callback ignores the dialog and does nothing.
 */
package com.lanbelor.acropolis.mobile.view.main

import android.content.DialogInterface

internal object DismissNoOpListener : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface?) {
    }
}
