package com.lanbelor.acropolis.mobile.repository;

import android.content.Context;

import com.google.gson.JsonObject;
import com.lanbelor.acropolis.mobile.StandIns;
import com.velsavio.ldcc.wave.wave.WaveManager;

import app.deviceinfo.DeviceInfoStore;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** Signing in hands the session to the push SDK, which registers the device. */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {
    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    @Before
    public void freshDeviceStore() throws Exception {
        // The push SDK's device store is a process-wide singleton; each test has a fresh database.
        Field instance = DeviceInfoStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void signInRegistersTheDeviceWithThePushService() {
        Context context = RuntimeEnvironment.getApplication();
        UserRepository.INSTANCE.signInWithLogin("kim.minsu", "test1234!").blockingFirst();

        JsonObject device = StandIns.push.device(WaveManager.getInstance().getWaveUUID(context));
        assertNotNull(device);
        assertEquals(UserRepository.INSTANCE.getLoginUserId(), device.get("cust_no").getAsString());
        // The app server gets the same push token.
        String token = device.get("fcm_token").getAsString();
        StandIns.settle(() -> token.equals(StandIns.api.fcmTokenOf(UserRepository.INSTANCE.getLoginUserId())), 5000);
        assertEquals(token, StandIns.api.fcmTokenOf(UserRepository.INSTANCE.getLoginUserId()));
    }
}
