/*
 * Each value the stream delivers is passed to the stored function. The function's result is
 * discarded after a null check, so a function that returns null makes accept throw; the class
 * behaves the same as LambdaConsumer.
 */
package com.lanbelor.acropolis.mobile.view.openclass.authoringtool;

// Adapts a Kotlin function to an Rx consumer
final class LambdaConsumerAlt implements io.reactivex.functions.Consumer {
    private final kotlin.jvm.functions.Function1 callback;

    LambdaConsumerAlt(kotlin.jvm.functions.Function1 callback) {
        this.callback = callback;
    }

    @Override
    public final void accept(Object value) {
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(this.callback.invoke(value), "invoke(...)");
    }
}
