package com.lanbelor.acropolis.mobile.view.note;

import g.z.d.k_2;

// Adapts a no-argument function to an Rx action.
final class ActionRunnable implements d.a.v.a_2 {
  private final g.z.c.a_2 action;

  ActionRunnable(g.z.c.a_2 action) {
    this.action = action;
  }

  @Override
  public final void run() {
    // Only the side effect matters; the returned value is discarded.
    Object result = this.action.invoke();
    k_2.d(result, "invoke(...)");
  }
}
