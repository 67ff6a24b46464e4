/*
 * Handles the Call button that LoginFragment adds to some login error dialogs. It dials the number
 * stored in R.string.acro_contacts_phone_number through IntentLauncher.dialPhone.
 */
package com.lanbelor.acropolis.mobile.view.login;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.util.IntentLauncher;

import kotlin.jvm.internal.Intrinsics;

final class CallClickListener implements DialogInterface.OnClickListener {
  final AlertDialog.Builder builder;
  final LoginFragment fragment;

  final int messageResId;

  CallClickListener(AlertDialog.Builder builder, LoginFragment fragment, int i) {
    this.builder = builder;
    this.fragment = fragment;
    this.messageResId = i;
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int i) {
    IntentLauncher intentLauncher = IntentLauncher.INSTANCE;
    Context context = builder.getContext();
    Intrinsics.checkNotNullExpressionValue(context, "context");
    // The number is read through the fragment, while the context comes from the dialog builder.
    // The fragment must still be attached for getString to resolve it.
    String string = fragment.getString(R.string.acro_contacts_phone_number);
    Intrinsics.checkNotNullExpressionValue(string, "getString(R.string.acro_contacts_phone_number)");
    intentLauncher.dialPhone(context, string);
  }
}
