/*
 * Robolectric tests for push handling. Each test clears the DeviceInfoStore singleton and starts a
 * PushServer. It calls WaveManager.create against the server's URL with a wave mode, then hands
 * WaveMessagingService a RemoteMessage built from a data map. The result depends on the mode: with
 * mode 2 the notifications open MainActivity carrying the push's contentId and classType. With
 * mode 0, tapping the notification reports an open; with mode 1, WaveDialogActivity is started.
 * Results are read from the notification manager, the started intents, DeviceInfoStore and the
 * reports and devices the server recorded.
 */
package com.velsavio.ldcc.wave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import app.deviceinfo.DeviceInfoStore;
import app.resid.IdRes;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.JsonObject;
import com.lanbelor.acropolis.mobile.view.main.MainActivity;
import com.velsavio.ldcc.wave.downstream.WaveMessagingService;
import com.velsavio.ldcc.wave.wave.WaveDialogActivity;
import com.velsavio.ldcc.wave.wave.WaveManager;
import stubs.server.PushServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class WavePushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private PushServer server;

    @Before
    public void setUp() throws Exception {
        // The store is a process-wide singleton; each test has a fresh database.
        Field instance = DeviceInfoStore.class.getDeclaredField("instance");
        // The static instance field is private, so reflection is used to set it to null;
        // getInstance then does not hand back the previous test's store.
        instance.setAccessible(true);
        instance.set(null, null);
        server = PushServer.start();
    }

    @After
    public void tearDown() {
        // The server is stopped after every test, so each setUp can start a new one.
        server.stop();
    }

    private int create(int waveMode) {
        // Every test creates against the running server with agent id agent-1, the same agent_id
        // that push sends.
        return WaveManager.getInstance().create(server.url(), new String[] {app.getPackageName(), "2.2.6"},
                "agent-1", "cust-1", waveMode, app);
    }

    private void push(WaveMessagingService service, String docId, String cmpNm) {
        // The service reads these keys. cmp_nm carries a JSON string whose classType and contentId
        // reappear as extras on the started MainActivity in mode 2.
        Map<String, String> data = new HashMap<>();
        data.put("doc_id", docId);
        data.put("agent_id", "agent-1");
        data.put("cmp_nm", cmpNm);
        data.put("txt_dtl_tl", "title " + docId);
        data.put("txt_dtl_cn", "text " + docId);
        service.onMessageReceived(new RemoteMessage(data));
        // Idling the main looper runs the work the service posted, so notifications and started
        // activities exist before the test checks them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void createRegistersTheDeviceWithItsTokenOnce() {
        assertEquals(1, create(2));
        // After the first create, which returns 1, the server holds the device under its wave UUID
        // with the current Firebase token and the customer number.
        JsonObject device = server.device(WaveManager.getInstance().getWaveUUID(app));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), device.get("fcm_token").getAsString());
        assertEquals("cust-1", device.get("cust_no").getAsString());
        assertEquals(2, create(2));
    }

    @Test
    public void eachPushOpensItsOwnContent() throws Exception {
        create(2);
        WaveMessagingService service = Robolectric.setupService(WaveMessagingService.class);
        push(service, "doc-1", "{\"classType\":\"K\",\"contentId\":\"11\"}");
        SystemClock.sleep(1000); // the app's notification ids are taken from the clock
        push(service, "doc-2", "{\"classType\":\"T\",\"contentId\":\"22\"}");

        Map<String, String> opened = new HashMap<>();
        // Sending each content intent and reading the next started activity pairs every
        // notification with the content it opens, whatever order the manager lists them in.
        for (Notification notification : shadowOf((NotificationManager) app.getSystemService(
                Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            notification.contentIntent.send();
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
            opened.put(started.getStringExtra("contentId"), started.getStringExtra("classType"));
        }
        Map<String, String> expected = new HashMap<>();
        expected.put("11", "K");
        expected.put("22", "T");
        assertEquals(expected, opened);
        // Each of the two pushes produced one receive report.
        assertEquals(2, server.reports("receive").size());
    }

    @Test
    public void tappingTheSdkNotificationReportsTheOpen() throws Exception {
        create(0);
        push(Robolectric.setupService(WaveMessagingService.class), "doc-3", "{}");
        Notification notification = shadowOf((NotificationManager) app.getSystemService(
                Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
        notification.contentIntent.send();
        // Idling again lets the open report reach the server before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("doc-3", server.reports("open").get(0).get("doc_id").getAsString());
        // After the tap, the stored message state for doc-3 is 2.
        assertEquals(2, DeviceInfoStore.getInstance(app).getMessageState("doc-3"));
    }

    @Test
    public void popupMessageShowsTheDialogWhoseConfirmReportsTheOpen() {
        create(1);
        push(Robolectric.setupService(WaveMessagingService.class), "doc-4", "{}");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WaveDialogActivity.class.getName(), started.getComponent().getClassName());

        // The dialog is built from the started intent, so it shows the text pushed as txt_dtl_cn.
        WaveDialogActivity dialog = Robolectric.buildActivity(WaveDialogActivity.class, started).setup().get();
        assertEquals("text doc-4", ((android.widget.TextView) dialog.findViewById(IdRes.dialogMessage)).getText().toString());
        // Confirming the dialog both finishes the activity and sends the open report for doc-4.
        dialog.findViewById(IdRes.confirmButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(dialog.isFinishing());
        assertEquals("doc-4", server.reports("open").get(0).get("doc_id").getAsString());
    }
}
