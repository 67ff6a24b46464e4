/*
 * Handles the OK button of the dialog that LoginFragment.showTermsDisagreeDialog builds. It calls
 * IntentLauncher.launchLmsApp with the dialog builder's context and hands it an AppInstallCheck
 * callback.
 */
package com.lanbelor.acropolis.mobile.view.login;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.util.IntentLauncher;
import com.lanbelor.acropolis.mobile.extensions.FragmentUtilsKt;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class AppRequiredClickListener implements DialogInterface.OnClickListener {
  final AlertDialog.Builder builder;

  final LoginFragment fragment;

  final int messageResId;

  AppRequiredClickListener(AlertDialog.Builder builder, LoginFragment fragment, int i) {
    this.builder = builder;
    this.fragment = fragment;
    this.messageResId = i;
  }

  @Override
  public final void onClick(DialogInterface dialogInterface, int i) {
    IntentLauncher intentLauncher = IntentLauncher.INSTANCE;
    Context context = builder.getContext();
    Intrinsics.checkNotNullExpressionValue(context, "context");
    intentLauncher.launchLmsApp(context, new AppInstallCheck());
  }

/**
 * An inner class, so it can reach the enclosing listener's fragment. Whenever launchLmsApp invokes
 * it, it shows the ez_learning_app_required toast on that fragment and returns true, boxed as the
 * Function0 result.
 */
final class AppInstallCheck extends Lambda implements kotlin.jvm.functions.Function0 {

    AppInstallCheck() {
        super(0);
    }

    public final boolean showRequiredToast() {
        FragmentUtilsKt.showToast(fragment, R.string.ez_learning_app_required);
        return true;
    }

    @Override
    public Object invoke() {
        return showRequiredToast();
    }
}

}
