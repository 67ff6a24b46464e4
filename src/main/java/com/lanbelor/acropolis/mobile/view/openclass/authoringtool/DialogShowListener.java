/*
 * Runs when the external video URL dialog appears: it moves the cursor to the end of the URL field
 * and attaches the caller's handler to the OK button.
 */
package com.lanbelor.acropolis.mobile.view.openclass.authoringtool;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.extensions.ViewExtensionsKt;

import kotlin.jvm.internal.Intrinsics;

final class DialogShowListener implements DialogInterface.OnShowListener {
    final AlertDialog dialog;
    final View.OnClickListener clickListener;

    DialogShowListener(AlertDialog dialog, View.OnClickListener clickListener) {
        this.dialog = dialog;
        this.clickListener = clickListener;
    }

    @Override
    public final void onShow(DialogInterface d) {
        EditText editText = dialog.findViewById(ViewIds.externalVideoUrlEditText);
        Intrinsics.checkNotNullExpressionValue(editText, "dialog.externalVideoUrlEditText");
        ViewExtensionsKt.setSelectionFromLastIndex(editText);
        // AlertDialog creates its buttons only once shown, so the handler can't be attached
        // earlier; a listener set this way replaces the default one, so the dialog no longer
        // closes on its own when OK is tapped.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(clickListener);
    }
}
