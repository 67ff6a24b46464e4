/*
 * Does the same job as FunctionConsumer: accept passes each value to the wrapped Kotlin function
 * and throws if the function returns null rather than a value such as Unit.INSTANCE.
 */
package com.lanbelor.acropolis.mobile.view.openclass;

import io.reactivex.functions.Consumer;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

// Adapts a Kotlin function to an Rx consumer.
final class FunctionConsumerAlt<T> implements Consumer<T> {
    private final Function1 function;

    FunctionConsumerAlt(Function1 function) {
        this.function = function;
    }

    @Override
    public final void accept(T value) {
        Intrinsics.checkNotNullExpressionValue(this.function.invoke(value), "invoke(...)");
    }
}
