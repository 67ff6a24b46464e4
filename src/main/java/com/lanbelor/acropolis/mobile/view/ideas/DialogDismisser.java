package com.lanbelor.acropolis.mobile.view.ideas;

import androidx.appcompat.app.AlertDialog;

import g.t;

/**
 * Each invoke dismisses the dialog given to the constructor and returns t.a.
 */
final class DialogDismisser extends g.z.d.j_2 implements g.z.c.a_2 {
    DialogDismisser(AlertDialog dialog) {
        super(0, dialog, AlertDialog.class, "dismiss", "dismiss()V", 0);
    }

    public final void dismissDialog() {
        ((AlertDialog) this.h).dismiss();
    }

    @Override
    public Object invoke() {
        dismissDialog();
        return t.a;
    }
}
