/*
 * Dialog button listener that, on any click it receives, runs the stored completion, which returns
 * the user with code 11 and finishes the activity.
 */
package com.lanbelor.acropolis.mobile.view.finduser;

import android.content.DialogInterface;

final class OkClickListener implements DialogInterface.OnClickListener {
   final CompleteAction completeAction;

   OkClickListener(CompleteAction completeAction) {
      this.completeAction = completeAction;
   }

   public final void onClick(DialogInterface dialog, int which) {
      this.completeAction.completeWithUser();
   }
}
