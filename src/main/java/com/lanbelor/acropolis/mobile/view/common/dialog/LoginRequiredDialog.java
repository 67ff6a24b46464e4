/*
 * Asks the user to log in with a two-button alert. Confirming starts LoginActivity for a result,
 * which goes to the parent fragment when the dialog is nested in one and otherwise to the host
 * activity. Cancelling only closes the dialog. Callers show it through Companion.show, which adds
 * it to the given FragmentManager under the tag "loginRequired".
 */
package com.lanbelor.acropolis.mobile.view.common.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.view.login.LoginActivity;

import java.util.HashMap;

public final class LoginRequiredDialog
extends DialogFragment {
    public static final Companion Companion = new Companion();
    private HashMap cachedViews;

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this.requireContext());
        builder.setMessage(R.string.login_required);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public final void onClick(DialogInterface dialogInterface, int which) {
                // The parent fragment is tried first so its own onActivityResult receives the
                // login result. Both branches use the same request code, which any result handler
                // must match.
                Fragment fragment = LoginRequiredDialog.this.getParentFragment();
                if (fragment != null) {
                    fragment.startActivityForResult(new Intent(LoginRequiredDialog.this.getContext(), LoginActivity.class), 4638);
                    return;
                }
                FragmentActivity activity = LoginRequiredDialog.this.getActivity();
                // With neither a parent fragment nor an attached activity, the click only
                // dismisses the dialog.
                if (activity != null) {
                    activity.startActivityForResult(new Intent(LoginRequiredDialog.this.getContext(), LoginActivity.class), 4638);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, null);
        AlertDialog alertDialog = builder.create();
        return alertDialog;
    }

    /**
     * Does nothing while the map is still null.
     */
    public void clearCachedViews() {
        HashMap hashMap = this.cachedViews;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearCachedViews();
    }

    public static final class Companion {
        private Companion() {
        }

        public static void show(FragmentManager fragmentManager) {
            new LoginRequiredDialog().show(fragmentManager, "loginRequired");
        }
    }

}
