/*
 * Wraps an EnterListener as a no-argument function that calls its onStopProcessing, so the
 * password confirmation can hand it to doFinally through InvokeAction.
 */
package com.lanbelor.acropolis.mobile.view.talk;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

final class StopProcessingCallback extends FunctionReferenceImpl implements Function0 {
    StopProcessingCallback(TalkPasswordController.EnterListener enterListener) {
        super(0, enterListener, TalkPasswordController.EnterListener.class, "onStopProcessing",
                "onStopProcessing()V", 0);
    }

    public final void stopProcessing() {
        ((TalkPasswordController.EnterListener)this.receiver).onStopProcessing();
    }

    @Override
    public Object invoke() {
        this.stopProcessing();
        // Returning Unit lets InvokeAction's non-null check pass.
        return Unit.INSTANCE;
    }
}
