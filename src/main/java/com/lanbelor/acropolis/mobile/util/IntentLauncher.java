/*
 * Wraps common Android navigation actions: finishing the task, opening the dialer, viewing a URI,
 * opening a store listing, and launching a specific external app with a store fallback. Methods
 * that return boolean report whether startActivity found a handler. openStoreListing goes through
 * openUriWithDefault, which forces a null MIME type before calling openUri.
 */
package com.lanbelor.acropolis.mobile.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.functions.Function0;

public final class IntentLauncher {
    public static final IntentLauncher INSTANCE = new IntentLauncher();

    private IntentLauncher() {}

    public final void finishAllActivities(@NotNull Activity context) {
        // finishAffinity closes this activity and every activity below it in the current task that
        // shares its affinity.
        context.finishAffinity();
    }

    public final void dialPhone(@NotNull Context context, @NotNull String phoneNumber) {
        Intent intent = new Intent("android.intent.action.DIAL");
        intent.setData(Uri.parse("tel:" + phoneNumber));
        // The dialer starts only when some activity resolves ACTION_DIAL, so with no dialer the
        // call does nothing instead of throwing. ACTION_DIAL shows the number without placing the
        // call.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    public final boolean startActivityIfAvailable(@NotNull Context context, @NotNull Intent intent) {
        // FLAG_ACTIVITY_NEW_TASK is needed from a non-Activity context. This mutates the caller's
        // intent.
        intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setFlags(intent.getFlags() | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }


    public static /* synthetic */ boolean openUriWithDefault(IntentLauncher launcher, Context context, Uri uri, String mimeType, int mask, Object marker) {
        // Bit 4 of mask replaces mimeType with null, and marker is ignored. openStoreListing
        // passes 4, so openUri always receives null from that path.
        if ((mask & 4) != 0) {
            mimeType = (String)null;
        }

        return launcher.openUri(context, uri, mimeType);
    }

    public final boolean openUri(@NotNull Context context, @NotNull Uri uri, @Nullable String mimeType) {
        Intent intent = new Intent("android.intent.action.VIEW");
        // The intent is new, so its flags start at 0. Adding these distinct bits gives the same
        // result as OR-ing them.
        intent.setFlags(intent.getFlags() + Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setFlags(intent.getFlags() + Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // setDataAndType sets both values together, because setData alone would clear any type set
        // earlier.
        if (mimeType != null) {
            intent.setDataAndType(uri, mimeType);
        } else {
            intent.setData(uri);
        }

        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }

    public final boolean openStoreListing(@NotNull Context context, @NotNull String packageName) {
        Uri uri = Uri.parse("market://details")
                .buildUpon()
                .appendQueryParameter("id", packageName)
                .build();

        return openUriWithDefault(this, context, uri, null, 4, null);
    }

    public final void launchLmsApp(@NotNull Context context, @NotNull Function0<Boolean> onAppNotInstalled) {
        try {
            Intent intent1 = new Intent();
            // An explicit component is used, so a missing app or any other launch failure lands in
            // the catch.
            intent1.setClassName("kr.co.lanbelor.lms.ezlm", "kr.co.lanbelor.lms.ezlm.MainActivity");
            intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent1);
        }
        catch (Exception e) {
            // The callback decides whether to fall back. Returning true opens the app store web
            // page in a new task; returning false does nothing more.
            boolean install = onAppNotInstalled.invoke();
            if (install) {
                Intent intent2 = new Intent();
                intent2.setAction(android.content.Intent.ACTION_VIEW);
                intent2.setData(Uri.parse("https://appstore.service.example/appList"));
                intent2.setFlags(intent2.getFlags() + Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent2);
            }
        }

    }
}
