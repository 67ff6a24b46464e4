/*
 * Holds a push notification's target details and, when invoked, hands a Runnable to
 * MainActivity.postPushIntentCheck; invoke itself opens nothing. When that Runnable runs, it opens
 * the target through MainActivity.launchPushTarget only if both classType and contentId are
 * non-null. The referrer is used just in the debug log, while extra and params are forwarded
 * unchanged.
 */
package com.lanbelor.acropolis.mobile.view.main

import com.lanbelor.acropolis.mobile.query.SplunkParams
import com.lanbelor.acropolis.mobile.util.DebugLog

internal class PushIntentCheckAction(
    private val activity: MainActivity,
    private val classType: String?,
    private val contentId: String?,
    private val referrer: String,
    private val extra: String?,
    private val params: SplunkParams?
) : () -> Unit {
    override fun invoke() {
        launchPushIntentCheck()
    }

    // Opens the pushed content only when both its type and id are known.
    private inner class PushIntentCheckRunnable : Runnable {
        override fun run() {
            // Copying the outer fields into locals lets the null check smart-cast them to String.
            val classType = this@PushIntentCheckAction.classType
            val contentId = this@PushIntentCheckAction.contentId
            if (classType == null || contentId == null) {
                return
            }

            DebugLog.instance.debug(MainActivity.TAG, "checkPushIntent> classType=$classType, contentId=$contentId, referrer=$referrer")
            MainActivity.launchPushTarget(activity, classType, contentId, extra, params)
        }
    }

    private fun launchPushIntentCheck() {
        MainActivity.postPushIntentCheck(activity, PushIntentCheckRunnable())
    }
}
