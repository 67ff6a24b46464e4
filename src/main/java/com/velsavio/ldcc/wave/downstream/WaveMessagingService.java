package com.velsavio.ldcc.wave.downstream;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.SQLException;
import android.os.IBinder;
import android.util.Log;

import app.deviceinfo.DeviceInfoStore;
import com.google.firebase.messaging.RemoteMessage;
import com.velsavio.ldcc.wave.wave.PushMessage;
import com.velsavio.ldcc.wave.wave.WaveManager;
import com.velsavio.ldcc.wave.wave.WaveNotifier;
import com.velsavio.ldcc.wave.wave.WaveResultReporter;

/**
 * Takes the push service's messages (the part a FirebaseMessagingService plays): reports the
 * receipt, keeps the message as a MESSAGE_INFO row, then shows it as the stored wave mode says:
 * 0 a notification of its own, 1 the dialog, any other (2 by default) hands it to the app as a
 * "<package>.MESSAGING_RECEIVED" broadcast with the PushMessage under "wavedata".
 * It waits for the receive report, as on FirebaseMessagingService's worker thread.
 */
public class WaveMessagingService extends Service {
    private static final String TAG = "WaveService";

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
        PushMessage message = new PushMessage(remoteMessage);
        PushPayload payload = message.getPayload();
        // A message without data has no payload and nothing to show.
        if (payload == null) {
            return;
        }
        Context context = getApplicationContext();
        Log.d(TAG, "onMessageReceived " + message);

        // Reported before the row is stored: a stored row starts at state 1, for which the
        // receive report is skipped.
        WaveResultReporter.getInstance().sendReceiveResultToServer(context, payload.getDocId(),
                payload.getCmpNm(), payload.getCreateAt(), message.getAgentId());
        try {
            DeviceInfoStore.getInstance(context).insertOne("MESSAGE_INFO", message.toContentValues());
        } catch (SQLException e) {
            // doc_id is the key: this message came before and was shown then.
            return;
        }

        switch (WaveManager.getInstance().getWaveMode(context)) {
            case 0:
                WaveNotifier.showNotification(context, payload);
                break;
            case 1:
                WaveNotifier.launchDialog(context, payload);
                break;
            default:
                Intent intent = new Intent(context.getPackageName() + ".MESSAGING_RECEIVED");
                intent.setPackage(context.getPackageName());
                intent.putExtra("wavedata", message);
                context.sendBroadcast(intent);
        }
    }
}
