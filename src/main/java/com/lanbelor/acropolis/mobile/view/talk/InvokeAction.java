/*
 * Adapts a zero-argument function into an Rx Action that calls it and drops the result.
 */
package com.lanbelor.acropolis.mobile.view.talk;

import io.reactivex.functions.Action;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

// Runs a Kotlin function as an Rx Action.
final class InvokeAction implements Action{
    private  final Function0 function;

    InvokeAction( Function0 function) {
        super();
        this.function = function;
    }

    @Override
    public final void run() {
        // The wrapped function must return a non-null value such as Unit, because a null result
        // fails the check below.
        Object result = this.function.invoke();
        Intrinsics.checkNotNullExpressionValue(result, "invoke(...)");
    }
}
