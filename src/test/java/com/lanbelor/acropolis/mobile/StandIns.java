package com.lanbelor.acropolis.mobile;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import stubs.device.AndroidKeyStoreProvider;
import stubs.server.ApiServer;
import stubs.server.CdnServer;
import stubs.server.MasServer;
import stubs.server.PushServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in servers once per test run and points the app's settings at them, as the
 * start command does; settle() lets the app's background work land on the main thread.
 */
public final class StandIns {
    public static ApiServer api;
    public static MasServer mas;
    public static PushServer push;
    public static CdnServer cdn;

    private StandIns() {
    }

    public static synchronized void start() {
        AndroidKeyStoreProvider.install();
        if (api == null) {
            api = ApiServer.start();
            mas = MasServer.start();
            push = PushServer.start();
            cdn = CdnServer.start();
        }
        System.setProperty("acropolis.api.url", api.url());
        System.setProperty("acropolis.media.url", api.url());
        System.setProperty("acropolis.portal.url", api.url());
        System.setProperty("acropolis.files.url", api.url());
        System.setProperty("acropolis.learning.url", api.url());
        System.setProperty("acropolis.content.url", api.url());
        System.setProperty("acropolis.mas.url", mas.url());
        System.setProperty("acropolis.push.url", push.url());
        System.setProperty("acropolis.cdn.url", cdn.url());
    }

    /** Runs the main looper, with real time passing, until done holds or the timeout ends. */
    public static boolean settle(BooleanSupplier done, long timeoutMillis) {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return done.getAsBoolean();
    }
    /**
     * FileProvider keeps each authority's roots in a static cache, but Robolectric gives every test
     * a new data directory: a test that shares files through it forgets the last test's roots first.
     */
    public static void forgetFileRoots() {
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
