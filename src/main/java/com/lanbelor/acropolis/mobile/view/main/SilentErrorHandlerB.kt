package com.lanbelor.acropolis.mobile.view.main

import io.reactivex.functions.Consumer

/**
 * Ignores the error entirely; its use as onError prevents RxJava's unhandled-error crash.
 */
internal object SilentErrorHandlerB : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
    }
}
