/*
 * An error consumer that swallows every Throwable, so Rx subscriptions can ignore failures.
 */
package com.lanbelor.acropolis.mobile.view.common.video

import io.reactivex.functions.Consumer

object EmptyErrorConsumer : Consumer<Throwable> {
    override fun accept(t: Throwable?) {
        // NOP
    }
}
