package com.lanbelor.acropolis.mobile.view.ideas;

import io.reactivex.functions.Action;
import kotlin.jvm.functions.Function0;

/**
 * Runs a Kotlin function as an Rx action.
 */
final class FunctionRunnable implements Action {
    private final Function0 function;

    @Override
    public final void run() {
        // The function's return value is discarded; only its side effects run.
        function.invoke();
    }

    FunctionRunnable(Function0 function) {
        this.function = function;
    }
}
