/*
 * Runs MasAuth against a MasServer and checks the resultCode of the JSON result it hands to a
 * callback. JUnit builds a new instance for each test, so each test gets its own server, which
 * tearDown stops. The second test stops the server before the check runs.
 */
package com.eldelor.coreshield.coremas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.server.MasServer;

@RunWith(RobolectricTestRunner.class)
public class MasAuthTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final BlockingQueue<JSONObject> results = new LinkedBlockingQueue<>();
    private MasServer server = MasServer.start();

    @After
    public void tearDown() {
        server.stop();
    }

    private String runCheck() throws Exception {
        // start returning 0 only means the check began. The result comes later through
        // results::add, so poll blocks for up to twenty seconds and a missing result fails with a
        // message.
        assertEquals(0, new MasAuth().start(context, results::add, server.url()));
        JSONObject result = results.poll(20, TimeUnit.SECONDS);
        assertNotNull("no MAS result", result);
        return result.getString("resultCode");
    }

    @Test
    public void unregisteredAppIsRefused() throws Exception {
        assertEquals("AMM0109", runCheck());
    }

    @Test
    public void unreachableServerReportsConnectError() throws Exception {
        server.stop();
        assertEquals("AD01F05", runCheck());
    }
}
