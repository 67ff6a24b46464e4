/*
 * Rx error consumer that hands each Throwable to DebugLog with a fixed "Failed changed user"
 * message under MainActivity's tag.
 */
package com.lanbelor.acropolis.mobile.view.main

import com.lanbelor.acropolis.mobile.util.DebugLog
import io.reactivex.functions.Consumer

internal object ChangeUserErrorHandler : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        DebugLog.instance.errorWithThrowable(MainActivity.TAG, "Failed changed user", it)
    }
}
