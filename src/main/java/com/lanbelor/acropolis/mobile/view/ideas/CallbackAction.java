package com.lanbelor.acropolis.mobile.view.ideas;

/**
 * Lets a g.z.c.a_2 action run where a d.a.v.a_2 is expected; the action's result is dropped.
 */
final class CallbackAction implements d.a.v.a_2 {
    private final g.z.c.a_2 action;

    CallbackAction(g.z.c.a_2 action) {
        this.action = action;
    }

    @Override
    public final void run() {
        this.action.invoke();
    }
}
