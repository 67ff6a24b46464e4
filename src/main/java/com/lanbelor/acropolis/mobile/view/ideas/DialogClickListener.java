package com.lanbelor.acropolis.mobile.view.ideas;

import android.content.DialogInterface;

/**
 * Ignores which button was pressed; every click it receives runs the action.
 */
final class DialogClickListener implements DialogInterface.OnClickListener {

    final g.z.c.a_2 action;

    DialogClickListener(g.z.c.a_2 action) {
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.action.invoke();
    }
}
