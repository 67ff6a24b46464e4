/*
 * Wraps a Kotlin no-argument function so it can run as an Rx Action, such as a doFinally callback.
 * Each run invokes it and throws a NullPointerException if it returns null.
 */
package com.lanbelor.acropolis.mobile.view.note;

import kotlin.jvm.internal.Intrinsics;

// Adapts a no-argument function to an Rx action.
final class ActionRunnable implements io.reactivex.functions.Action {
  private final kotlin.jvm.functions.Function0 action;

  ActionRunnable(kotlin.jvm.functions.Function0 action) {
    this.action = action;
  }

  @Override
  public final void run() {
    Object result = this.action.invoke();
    Intrinsics.checkNotNullExpressionValue(result, "invoke(...)");
  }
}
