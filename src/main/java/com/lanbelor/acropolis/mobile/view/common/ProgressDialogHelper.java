package com.lanbelor.acropolis.mobile.view.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;

/**
 * Utility class to show a dialog with titleless progress bar and message text.
 */
public final class ProgressDialogHelper {
    public interface DialogCancelCallback {
        void onCancel();
    }

    public static final ProgressDialogHelper INSTANCE = new ProgressDialogHelper();

    /**
     * Holds the most recently created dialog. Each createDialog call replaces it.
     */
    private static AlertDialog currentDialog;

    private ProgressDialogHelper() {
    }

    // default = null
    public static /* synthetic */ AlertDialog createDialogFromIdWithDefaults(ProgressDialogHelper progressDialogHelper, Context context, int i, DialogCancelCallback dialogCancelCallback, int i2, Object obj) {
        // Bit value 4 is the third argument: the callback defaults to null.
        if ((i2 & 4) != 0) {
            dialogCancelCallback = null;
        }
        return progressDialogHelper.createDialogFromId(context, i, dialogCancelCallback);
    }

    public static /* synthetic */ AlertDialog showDialogFromIdWithDefaults(ProgressDialogHelper progressDialogHelper, Context context, int i, DialogCancelCallback dialogCancelCallback, int i2, Object obj) {
        if ((i2 & 4) != 0) {
            dialogCancelCallback = null;
        }
        return progressDialogHelper.showDialogFromId(context, i, dialogCancelCallback);
    }

    /**
     * Creates a progress dialog.
     */
    public final AlertDialog createDialogFromId(
            final Context context, int messageId, final DialogCancelCallback callback
    ) {
        String string = context.getString(messageId);
        return createDialog(context, string, callback);
    }

    /**
     * Creates a progress dialog.
     */
    public final AlertDialog createDialog(
            final Context context, String message, final DialogCancelCallback callback
    ) {
        // A null parent is passed because the dialog supplies the parent for the inflated view.
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_progress, null);
        TextView textView = (TextView) view.findViewById(ViewIds.messageTextView);
        textView.setText(message);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.t(view);
        builder.d(false);
        // With a null callback no cancel listener is registered, so onCancel is never called.
        if (callback != null) {

            builder.i(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface, int i) {
                    callback.onCancel();
                }
            });
        }
        AlertDialog create = builder.a();
        currentDialog = create;
        return create;
    }

    /**
     * Shows a progress dialog.
     */
    public final AlertDialog showDialogFromId(
            final Context context, int messageId,
            final DialogCancelCallback callback) {
        String message = context.getString(messageId);
        return showDialog(context, message, callback);
    }

    /**
     * Shows a progress dialog.
     */
    public final AlertDialog showDialog(
            final Context context, String message,
            final DialogCancelCallback callback) {
        // Returns currentDialog, which is the dialog just created on this call.
        createDialog(context, message, callback);
        Dialog dialog = currentDialog;
        dialog.show();
        AlertDialog dialog2 = currentDialog;
        return dialog2;
    }
}
