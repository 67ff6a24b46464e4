/*
 * Adapts a Function0 to a dialog button listener: every click invokes the stored action, ignoring
 * both the dialog and the button that was pressed.
 */
package com.lanbelor.acropolis.mobile.view.ideas;

import android.content.DialogInterface;

final class DialogClickListener implements DialogInterface.OnClickListener {

    final kotlin.jvm.functions.Function0 action;

    DialogClickListener(kotlin.jvm.functions.Function0 action) {
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        this.action.invoke();
    }
}
