/*
 * Adapts a Kotlin Function0 to an RxJava Action: run invokes the stored block and throws through
 * Kotlin's null check if the block returns null.
 */
package com.lanbelor.acropolis.mobile.view.talk.fragment;

import kotlin.jvm.internal.Intrinsics;

final class InvokeRunnableF implements io.reactivex.functions.Action {
    private final kotlin.jvm.functions.Function0 block;

    InvokeRunnableF(kotlin.jvm.functions.Function0 block) {
        this.block = block;
    }

    @Override
    public final void run() {
        Object invoke = this.block.invoke();
        Intrinsics.checkNotNullExpressionValue(invoke, "invoke(...)");
    }

}
