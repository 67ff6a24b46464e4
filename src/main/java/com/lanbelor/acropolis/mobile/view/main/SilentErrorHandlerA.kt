package com.lanbelor.acropolis.mobile.view.main

import io.reactivex.functions.Consumer

/**
 * Drops the error; giving it as onError keeps RxJava from raising OnErrorNotImplementedException.
 */
internal object SilentErrorHandlerA : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
    }
}
