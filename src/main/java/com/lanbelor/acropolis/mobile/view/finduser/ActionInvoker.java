/*
 * Adapts a Kotlin no-argument function to an RxJava Action, so run() calls the wrapped function
 * and discards what it returns.
 */
package com.lanbelor.acropolis.mobile.view.finduser;

import io.reactivex.functions.Action;
import kotlin.jvm.functions.Function0;

final class ActionInvoker implements Action {
   private final Function0 function;

   ActionInvoker(Function0 function) {
      super();
      this.function = function;
   }

   public final void run() {
      this.function.invoke();
   }
}
