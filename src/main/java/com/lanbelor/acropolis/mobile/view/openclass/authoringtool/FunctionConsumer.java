/*
 * Adapts a Kotlin one-argument function into an RxJava Consumer, invoking it with each accepted
 * value and ignoring what it returns.
 */
package com.lanbelor.acropolis.mobile.view.openclass.authoringtool;

final class FunctionConsumer implements io.reactivex.functions.Consumer {
    private final kotlin.jvm.functions.Function1 function;

    FunctionConsumer(kotlin.jvm.functions.Function1 function) {
        this.function = function;
    }

    @Override
    public final void accept(Object obj) {
        this.function.invoke(obj);
    }
}
