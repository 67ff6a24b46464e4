/*
 * Rx error consumer that logs each Throwable as a "startBannerAutoScroll error" line under
 * MainActivity's tag.
 */
package com.lanbelor.acropolis.mobile.view.main

import com.lanbelor.acropolis.mobile.util.DebugLog
import io.reactivex.functions.Consumer

internal object BannerScrollErrorLogger : Consumer<Throwable> {
    override fun accept(it: Throwable) {
        DebugLog.instance.error(MainActivity.TAG, "startBannerAutoScroll error : $it")
    }
}
