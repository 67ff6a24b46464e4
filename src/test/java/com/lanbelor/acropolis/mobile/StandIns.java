package com.lanbelor.acropolis.mobile;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Looper;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitor;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import java.util.Map;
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
     * Ends a test as a phone would close its screens: the app's background work lands first, then
     * the activities that the test left open end, so that what they still had going (lists, timers)
     * stops with them. Else a late answer reaches an old screen while Robolectric sets up the next
     * test: its setup runs the main looper before there is an ActivityThread, and the screen's
     * context calls then fail inside the next test.
     */
    public static void endActivities() {
        long end = System.currentTimeMillis() + 5000;
        int calm = 0;
        while (calm < 2 && System.currentTimeMillis() < end) {
            boolean working = working();
            shadowOf(Looper.getMainLooper()).idle();
            calm = working ? 0 : calm + 1;
            sleep(10);
        }
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        ActivityLifecycleMonitor monitor = ActivityLifecycleMonitorRegistry.getInstance();
        for (Activity activity : monitor.getActivitiesInStage(Stage.RESUMED)) {
            instrumentation.callActivityOnPause(activity);
        }
        for (Stage stage : new Stage[]{Stage.STARTED, Stage.RESTARTED, Stage.PAUSED}) {
            for (Activity activity : monitor.getActivitiesInStage(stage)) {
                instrumentation.callActivityOnStop(activity);
            }
        }
        for (Stage stage : new Stage[]{Stage.CREATED, Stage.STOPPED}) {
            for (Activity activity : monitor.getActivitiesInStage(stage)) {
                instrumentation.callActivityOnDestroy(activity);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether a thread other than this one runs the app's code or its network and image calls. */
    private static boolean working() {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread()) {
                continue;
            }
            Thread.State state = thread.getKey().getState();
            for (StackTraceElement frame : thread.getValue()) {
                String name = frame.getClassName();
                boolean app = name.startsWith("com.lanbelor.") || name.startsWith("com.velsavio.")
                        || name.startsWith("com.eldelor.") || name.startsWith("app.deviceinfo.");
                boolean call = name.startsWith("okhttp3.") || name.startsWith("com.bumptech.glide.load.engine.DecodeJob");
                if (app || (call && (state == Thread.State.RUNNABLE || state == Thread.State.BLOCKED))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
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
