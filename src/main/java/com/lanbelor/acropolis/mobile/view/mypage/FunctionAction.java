/*
 * Wraps a Kotlin no-argument function as an RxJava Action; run invokes it and throws
 * NullPointerException if the function returns null.
 */
package com.lanbelor.acropolis.mobile.view.mypage;

import io.reactivex.functions.Action;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

final class FunctionAction implements Action {

    private final Function0 action;

    FunctionAction(Function0 function) {
        this.action = function;
    }

    @Override
    public final void run() {
        Intrinsics.checkNotNullExpressionValue(action.invoke(), "invoke(...)");
    }
}
