package com.lanbelor.acropolis.mobile.view.talk.fragment;

import g.z.d.k_2;

/**
 * Runs the wrapped block as a callback and discards its return value.
 */
final class InvokeRunnableD implements d.a.v.a_2 {
    private final g.z.c.a_2 block;

    InvokeRunnableD(g.z.c.a_2 block) {
        this.block = block;
    }

    @Override
    public final void run() {
        Object invoke = this.block.invoke();
        k_2.d(invoke, "invoke(...)");
    }

}
