/*
 * Adapts a Kotlin Function0 to an RxJava Action by invoking it on each run and discarding its
 * return value.
 */
package com.lanbelor.acropolis.mobile.repository;

import io.reactivex.functions.Action;
import kotlin.jvm.functions.Function0;

final class InvokeRunnable implements Action {
    private final Function0 action;

    InvokeRunnable(Function0 action) {
        this.action = action;
    }

    @Override
    public final void run() {
        this.action.invoke();
    }
}
