package com.lanbelor.acropolis.mobile.view.ideas;

import androidx.appcompat.app.AlertDialog;

import kotlin.Unit;

/**
 * Each invoke dismisses the dialog given to the constructor and returns Unit.INSTANCE.
 */
final class DialogDismisser extends kotlin.jvm.internal.FunctionReferenceImpl implements kotlin.jvm.functions.Function0 {
    DialogDismisser(AlertDialog dialog) {
        super(0, dialog, AlertDialog.class, "dismiss", "dismiss()V", 0);
    }

    public final void dismissDialog() {
        ((AlertDialog) this.receiver).dismiss();
    }

    @Override
    public Object invoke() {
        dismissDialog();
        return Unit.INSTANCE;
    }
}
