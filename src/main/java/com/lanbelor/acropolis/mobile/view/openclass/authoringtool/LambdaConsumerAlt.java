package com.lanbelor.acropolis.mobile.view.openclass.authoringtool;

// Adapts a Kotlin function to an Rx consumer
final class LambdaConsumerAlt implements d.a.v.e_2 {
    private final g.z.c.l_2 callback;

    LambdaConsumerAlt(g.z.c.l_2 callback) {
        this.callback = callback;
    }

    @Override
    public final void c(Object value) {
        // Same behaviour as LambdaConsumer; the callback's return value is dropped.
        g.z.d.k_2.d(this.callback.g(value), "invoke(...)");
    }
}
