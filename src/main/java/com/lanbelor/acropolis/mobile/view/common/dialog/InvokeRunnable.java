/*
 * Adapts a Kotlin no-argument function to an RxJava Action: run invokes the wrapped function and
 * discards whatever it returns.
 */
package com.lanbelor.acropolis.mobile.view.common.dialog;

import io.reactivex.functions.Action;

import kotlin.jvm.functions.Function0;

final class InvokeRunnable
implements Action {
    private final Function0 function;

    InvokeRunnable(Function0 function) {
        this.function = function;
    }

    @Override
    public final void run() {
        this.function.invoke();
    }
}
