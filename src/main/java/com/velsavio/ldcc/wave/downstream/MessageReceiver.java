/*
 * Turns a tap on a push notification into an open report followed by an app launch. The report is
 * sent first, so it is sent even when the launch intent is null.
 */
package com.velsavio.ldcc.wave.downstream;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.velsavio.ldcc.wave.wave.WaveResultReporter;

/**
 * Receives "<package>.MESSAGING_OPENED", which a tap on a WaveNotifier notification sends with the
 * PushPayload under "message": reports the open, then brings up the app.
 */
public class MessageReceiver extends BroadcastReceiver {
    private static final String TAG = "WaveReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        PushPayload messageEntity = intent.getParcelableExtra("message");
        // Without the payload there is neither a report nor a launch.
        if (messageEntity == null) {
            return;
        }
        Log.d(TAG, "opened doc_id = " + intent.getStringExtra("doc_id"));

        WaveResultReporter.getInstance().sendOpenResultToServer(context.getApplicationContext(),
                messageEntity.getDocId(), messageEntity.getCmpNm(), messageEntity.getCreateAt(),
                messageEntity.getAgentId());

        // getLaunchIntentForPackage returns null when the package has no launcher activity.
        // NEW_TASK is needed because a receiver's context is not an activity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launch);
        }
    }
}
