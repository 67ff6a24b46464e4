/*
 * Bound function reference that closes the AlertDialog it holds as receiver. The fragment wraps it
 * in ActionRunnable to dismiss the delete progress dialog.
 */
package com.lanbelor.acropolis.mobile.view.note;

import androidx.appcompat.app.AlertDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

// Function reference to the progress dialog's dismiss().
final class DismissFunction extends FunctionReferenceImpl implements Function0 {
  @Override
  public Object invoke() {
    this.dismissDialog();
    // Returning Unit keeps the result non-null, which ActionRunnable checks after each invoke.
    return Unit.INSTANCE;
  }

  public final void dismissDialog() {
    ((AlertDialog) this.receiver).dismiss();
  }

  DismissFunction(AlertDialog dialog) {
    // Arity 0 with the dialog as bound receiver; dismissDialog casts that receiver back to
    // AlertDialog.
    super(0, dialog, AlertDialog.class, "dismiss", "dismiss()V", 0);
  }
}
