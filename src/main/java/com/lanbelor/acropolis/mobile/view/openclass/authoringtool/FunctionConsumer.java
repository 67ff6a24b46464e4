package com.lanbelor.acropolis.mobile.view.openclass.authoringtool;

/**
 * Passes each received value unchanged to the wrapped function.
 */
final class FunctionConsumer implements d.a.v.e_2 {
    private final g.z.c.l_2 function;

    FunctionConsumer(g.z.c.l_2 function) {
        this.function = function;
    }

    @Override
    public final void c(Object obj) {
        this.function.g(obj);
    }
}
