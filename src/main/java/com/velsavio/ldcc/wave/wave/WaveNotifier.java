/*
 * Presents a push payload to the user in two ways. showNotification posts a system notification on
 * the "Wave_Push" channel, and tapping it sends a broadcast carrying the payload. launchDialog
 * opens WaveDialogActivity at once. When the payload has a notification image, posting waits until
 * Glide loads the bitmap or fails, so that notification appears asynchronously.
 */
package com.velsavio.ldcc.wave.wave;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import app.resid.ValueRes;
import app.deviceinfo.DeviceInfoStore;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.velsavio.ldcc.wave.downstream.PushPayload;

import java.util.ArrayList;
import java.util.List;

public class WaveNotifier {
    private static final String TAG = "WaveUI";

    /**
     * Channels exist only from Android O onward. The channel is created once, and its id must
     * match the one given to the builder in showNotification, or the notification is not shown on
     * those versions.
     */
    private static void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = context.getSystemService(NotificationManager.class);

            if (manager != null && manager.getNotificationChannel("Wave_Push") == null) {
                CharSequence name = context.getString(ValueRes.channelName);
                String description = context.getString(ValueRes.channelDescription);
                int importance = NotificationManager.IMPORTANCE_DEFAULT;

                NotificationChannel channel = new NotificationChannel("Wave_Push", name, importance);
                channel.setDescription(description);

                manager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Posts the notification under id once the image is ready, setting it as large icon and big
     * picture; bigLargeIcon(null) hides the large icon when the notification is expanded. A failed
     * load still posts the notification without the picture, while a cleared load posts nothing.
     */
    private static void loadImageAndNotify(Context context, String url, int id,
                                           NotificationManager manager, NotificationCompat.Builder builder) {
        Glide.with(context)
                .asBitmap()
                .load(url)
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource,
                                                Transition<? super Bitmap> transition) {
                        Log.d(TAG, "Glide onResourceReady: " + resource.toString());
                        builder.setLargeIcon(resource);
                        builder.setStyle(new NotificationCompat.BigPictureStyle(builder).bigPicture(resource).bigLargeIcon(null));
                        manager.notify(id, builder.build());
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        Log.d(TAG, "fail to load image");
                        manager.notify(id, builder.build());
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                        Log.d(TAG, "onLoadCleared: image load failed!");
                    }
                });

    }

    public static void showNotification(Context context, PushPayload messageEntity) {
        createNotificationChannel(context);

        // The number of rows in MESSAGE_INFO serves as both the notification id and the
        // PendingIntent request code; with 5 stored rows, id is 5. getInstance(context) runs
        // before peekInstance() on the next line.
        int id = (int) DeviceInfoStore.getInstance(context).countEntries("MESSAGE_INFO");
        String openIntentName = DeviceInfoStore.peekInstance().getHelper().getPackageName() + ".MESSAGING_OPENED";
        Log.d(TAG, "sendNotification openIntentName : " + openIntentName);
        // The action is the package name from DeviceInfoStore's helper plus ".MESSAGING_OPENED".
        Intent intent = new Intent(openIntentName);

        final Bundle bundle = new Bundle();
        bundle.putParcelable("message", messageEntity);

        intent.putExtras(bundle);
        intent.putExtra("doc_id", messageEntity.getDocId());

        PackageManager pm = context.getPackageManager();

        List<ResolveInfo> r = pm.queryBroadcastReceivers(intent, 0);

        // Each matching receiver overwrites the component, so the last one resolved is targeted
        // explicitly; with none, the intent stays implicit with only its action.
        for (ResolveInfo info : r) {
            ActivityInfo activity = info.activityInfo;
            ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
            intent.setComponent(name);
            Log.d(TAG, "PendingIntent component = " + name.flattenToString());
        }

        int flagMutable = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? // S버전에서 PendIntent 생성시 IMMUTABLE/MUTABLE 플래그 설정 필요
                PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT
                : PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT;
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same
        // request code, and FLAG_ONE_SHOT lets it fire only once.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, flagMutable);

        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        int smallIcon = context.getApplicationInfo().icon;

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "Wave_Push")
                .setSmallIcon(smallIcon)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setDefaults(2)
                .setContentIntent(pendingIntent);

        // Title and text are set only when non-empty, so an empty field leaves that line out.
        if (!TextUtils.isEmpty(messageEntity.getTxtDtlTl())) {
            builder.setContentTitle(messageEntity.getTxtDtlTl());
        }
        if (!TextUtils.isEmpty(messageEntity.getTxtDtlCn())) {
            builder.setContentText(messageEntity.getTxtDtlCn());
        }
        if (!TextUtils.isEmpty(messageEntity.getInappNotiImage())) {
            loadImageAndNotify(context, messageEntity.getInappNotiImage(), id, notificationManager, builder);
        } else {
            notificationManager.notify(id, builder.build());
        }
    }

    /**
     * Builds the "data" list in the order WaveDialogActivity reads it: text at 0, popup image URL
     * at 1, in-app link at 2.
     */
    public static void launchDialog(Context context, PushPayload messageEntity) {
        Intent intent = null;
        final Bundle bundle = new Bundle();

        ArrayList<String> strings = new ArrayList<>();

        strings.add(messageEntity.getTxtDtlCn());
        strings.add(messageEntity.getPopupImage());
        strings.add(messageEntity.getInappLink());

        bundle.putStringArrayList("data", strings);
        bundle.putParcelable("message", messageEntity);

        intent = new Intent(context, WaveDialogActivity.class);
        // NEW_TASK is required when starting an activity from a context that is not an Activity,
        // such as a service or receiver.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bundle);

        // Uses request code 0 and ONE_SHOT; the PendingIntent is sent right away, and a canceled
        // one is ignored.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S?
                        PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_ONE_SHOT:
                        PendingIntent.FLAG_ONE_SHOT);

        try {
            pendingIntent.send();
        } catch (PendingIntent.CanceledException e) {
            // pending intent canceled
        }
    }
}
