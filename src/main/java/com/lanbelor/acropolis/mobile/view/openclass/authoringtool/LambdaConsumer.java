package com.lanbelor.acropolis.mobile.view.openclass.authoringtool;

// Adapts a Kotlin function to an Rx consumer
final class LambdaConsumer implements d.a.v.e_2 {
    private final g.z.c.l_2 callback;

    LambdaConsumer(g.z.c.l_2 callback) {
        this.callback = callback;
    }

    @Override
    public final void c(Object value) {
        // The callback's return value is checked and then dropped; only the call matters.
        g.z.d.k_2.d(this.callback.g(value), "invoke(...)");
    }
}
