/*
 * Kotlin lambda object that ends the find-user flow with a given user. completeWithUser puts the
 * user under extra.FIND_USER, sets result code 11 on the activity and finishes it, and invoke runs
 * that same step and returns Unit.
 */
package com.lanbelor.acropolis.mobile.view.finduser;

import android.content.Intent;

import com.lanbelor.acropolis.mobile.model.data.FindUser;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class CompleteAction extends Lambda implements Function0 {
   final FindUserActivity activity;
   final FindUser user;

   CompleteAction(FindUserActivity activity, FindUser user) {
      super(0);
      this.activity = activity;
      this.user = user;
   }

   public final void completeWithUser() {
      Intent intent = new Intent();
      intent.putExtra("extra.FIND_USER", this.user);
      this.activity.setResult(11, intent);
      this.activity.finish();
   }

   public Object invoke() {
      this.completeWithUser();
      return Unit.INSTANCE;
   }
}
