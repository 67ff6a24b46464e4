package com.lanbelor.acropolis.mobile.view.note;

import androidx.appcompat.app.AlertDialog;

import g.t;
import g.z.c.a_2;
import g.z.d.j_2;

// Function reference to the progress dialog's dismiss().
final class DismissFunction extends j_2 implements a_2 {
  @Override
  public Object invoke() {
    this.dismissDialog();
    return t.a;
  }

  public final void dismissDialog() {
    ((AlertDialog) this.h).dismiss();
  }

  /**
   * Invoking this takes no arguments and dismisses the dialog passed in here.
   */
  DismissFunction(AlertDialog dialog) {
    super(0, dialog, AlertDialog.class, "dismiss", "dismiss()V", 0);
  }
}
