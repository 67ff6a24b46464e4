/*
 * Reports whether the user has switched off a notification channel. It looks the channel up
 * through NotificationManager and checks its importance.
 */
package com.lanbelor.acropolis.mobile.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.content.ContextCompat;

public final class NotificationChannelHelper {
    public static final NotificationChannelHelper INSTANCE = new NotificationChannelHelper();

    private NotificationChannelHelper() {
    }

    /**
     * Only a channel that exists with IMPORTANCE_NONE counts as disabled; below API
     * 26, a missing manager and an unknown channel id all count as enabled.
     */
    public final boolean isChannelEnabled(Context context, String channelId) {
        // Notification channels exist only from API 26, so older devices have nothing to disable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return true;
        }
        // getSystemService can return null; bool then stays null and the method falls through to
        // true.
        NotificationManager notificationManager = ContextCompat.getSystemService(context, NotificationManager.class);
        Boolean bool = null;
        if (notificationManager != null) {
            NotificationChannel notificationChannel = notificationManager.getNotificationChannel(channelId);
            if (notificationChannel != null) {
                boolean disabled = true;
                // Low or minimum importance still counts as enabled; only IMPORTANCE_NONE, which
                // is what blocking a channel sets, disables it.
                if (notificationChannel.getImportance() != NotificationManager.IMPORTANCE_NONE) {
                    disabled = false;
                }
                bool = Boolean.valueOf(!disabled);
            }
        }
        if (bool != null) {
            return bool.booleanValue();
        }
        return true;
    }
}
