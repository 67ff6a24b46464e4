/*
 * Handles the OK button of the save-error dialog in KnowledgeVideoFragment. It does not retry the
 * save: pressing OK always finishes the fragment's activity, and the context and messageId are
 * only stored.
 */
package com.lanbelor.acropolis.mobile.view.common.video

import android.content.Context
import android.content.DialogInterface
import androidx.annotation.StringRes
import com.lanbelor.acropolis.mobile.extensions.finishActivity

class RetryDialogListener(private val context: Context, private val fragment: KnowledgeVideoFragment, @StringRes private val messageId: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        fragment.finishActivity()
    }
}
