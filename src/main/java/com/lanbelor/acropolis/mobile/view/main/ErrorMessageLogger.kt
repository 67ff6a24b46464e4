/*
 * Rx error consumer logging each Throwable with its message, or an empty message when the
 * Throwable has none.
 */
package com.lanbelor.acropolis.mobile.view.main

import com.lanbelor.acropolis.mobile.util.DebugLog
import io.reactivex.functions.Consumer

internal object ErrorMessageLogger : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        DebugLog.instance.errorWithThrowable(MainActivity.TAG, it.message ?: "", it)
    }
}
