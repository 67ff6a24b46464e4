package com.lanbelor.acropolis.mobile.view.ideas;

/**
 * Lets a kotlin.jvm.functions.Function0 action run where a io.reactivex.functions.Action is expected; the action's result is dropped.
 */
final class CallbackAction implements io.reactivex.functions.Action {
    private final kotlin.jvm.functions.Function0 action;

    CallbackAction(kotlin.jvm.functions.Function0 action) {
        this.action = action;
    }

    @Override
    public final void run() {
        this.action.invoke();
    }
}
