/*
 * Drives the intro screen under Robolectric along each of its start paths: the permission request,
 * the first-run guide, the integrity check, the version check, and reuse of an already open main
 * screen. Each test builds IntroActivity and then polls with StandIns.settle until the expected
 * started activity or dialog appears, because the checks finish after setup returns. Permission
 * and guide steps are answered in the order the intro asks for them, by feeding results back
 * through the shadow activity. Tests that change the "acropolis.mas.url" or version system
 * properties put them back in finally blocks, so later tests start from the earlier values.
 */
package com.lanbelor.acropolis.mobile.view.intro;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.StandInScreenTest;
import com.lanbelor.acropolis.mobile.StandIns;
import com.lanbelor.acropolis.mobile.repository.LiveRepository;
import com.lanbelor.acropolis.mobile.util.AppPreferences;
import com.lanbelor.acropolis.mobile.view.main.MainActivity;
import com.lanbelor.acropolis.mobile.view.permission.MustHavePermissionGrantActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest extends StandInScreenTest {
    /**
     * The permission names granted through the shadow application. Once they are granted, the
     * intro's permission check passes. The first test grants them only after the permission screen
     * has started, so that screen is still reached.
     */
    private static final String[] PERMISSIONS = {"android.permission.INTERNET",
            "android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Waits up to five seconds for the intro to start an activity for a result. It then takes that
     * entry off the shadow's queue and checks its component against the target class. The returned
     * entry carries the intent that receiveResult needs to route a result back to the intro.
     */
    private static ShadowActivity.IntentForResult awaitStarted(ShadowActivity intro, Class<?> target) {
        StandIns.settle(() -> intro.peekNextStartedActivityForResult() != null, 5000);
        ShadowActivity.IntentForResult started = intro.getNextStartedActivityForResult();
        assertEquals(target.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    /**
     * Waits up to twenty seconds for a dialog to be showing, then reads the text of its standard
     * android.R.id.message view. The long limit covers the network checks that run before any
     * dialog appears.
     */
    private static String awaitDialogMessage() {
        StandIns.settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 20000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void firstStartAsksPermissionsShowsTheGuideOnceAndEndsAtTheIntegrityRefusal() {
        // The first start: no permissions are granted yet, so the permission screen comes first.
        // The guide follows it, and the integrity check runs after the guide.
        Application app = RuntimeEnvironment.getApplication();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(intro);

        ShadowActivity.IntentForResult permission = awaitStarted(shadow, MustHavePermissionGrantActivity.class);
        // The permissions are granted before RESULT_OK is delivered, which mirrors a user who
        // accepted them on that screen.
        shadowOf(app).grantPermissions(PERMISSIONS);
        shadow.receiveResult(permission.intent, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult guide = awaitStarted(shadow, IntroGuideActivity.class);
        shadow.receiveResult(guide.intent, Activity.RESULT_OK, null);

        // The stand-in of the integrity server registers no app, so the check refuses it.
        assertEquals(app.getString(R.string.popup_jillbreak_cont), awaitDialogMessage());
        // After the guide returns RESULT_OK the guide flag reads false, which is what lets the
        // later-start tests skip the guide by setting it false themselves.
        assertFalse(AppPreferences.INSTANCE.isIntroGuide());
        // Drains every plainly started activity. None of them may be the main screen, because the
        // refusal dialog stops the start before it.
        for (Intent started; (started = shadow.getNextStartedActivity()) != null; ) {
            assertNotEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void introImageIsFetchedFromTheMediaHostAndKept() {
        // blockingFirst waits for the first path that getIntro emits. The same path must then be
        // readable from AppPreferences, which shows the fetch also stores it.
        String path = LiveRepository.INSTANCE.getIntro().blockingFirst();
        assertEquals(StandIns.api.url() + "/intro/intro_main.png", path);
        assertEquals(path, AppPreferences.INSTANCE.getIntroImage());
    }

    @Test
    public void refusedPermissionsEndTheIntro() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(intro);

        ShadowActivity.IntentForResult permission = awaitStarted(shadow, MustHavePermissionGrantActivity.class);
        // RESULT_CANCELED from the permission screen stands for refused permissions. The intro
        // then shows the grant-failed toast and finishes.
        shadow.receiveResult(permission.intent, Activity.RESULT_CANCELED, null);

        StandIns.settle(intro::isFinishing, 2000);
        assertEquals(intro.getString(R.string.permission_required_grant_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void laterStartSkipsTheGuideAndReportsAnUnreachableIntegrityServer() {
        Application app = RuntimeEnvironment.getApplication();
        // Granting the permissions and clearing the guide flag ahead of time lets the intro go
        // straight to the integrity check.
        shadowOf(app).grantPermissions(PERMISSIONS);
        AppPreferences.INSTANCE.setIntroGuide(false);
        String mas = System.getProperty("acropolis.mas.url");
        // The integrity URL points at port 1 on the loopback address, so the check cannot reach a
        // server and the intro shows the network-failure dialog instead.
        System.setProperty("acropolis.mas.url", "http://127.0.0.1:1/");
        try {
            IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();

            assertEquals(app.getString(R.string.network_fail_try_again), awaitDialogMessage());
            // No activity was started for a result, so neither the permission screen nor the guide
            // appeared on this path.
            assertNull(shadowOf(intro).getNextStartedActivityForResult());
        } finally {
            System.setProperty("acropolis.mas.url", mas);
        }
    }

    /**
     * A later start while the API stand-in announces version 9.9.9 under the setting; the
     * integrity server takes the request and never answers, so the version's answer comes first.
     */
    private static void startAnnouncing(String setting, Consumer<IntroActivity> check) throws IOException {
        // Same preconditions as a later start: permissions granted and guide flag cleared, so the
        // intro reaches the version and integrity checks directly.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        AppPreferences.INSTANCE.setIntroGuide(false);
        String mas = System.getProperty("acropolis.mas.url");
        // Port 0 makes the system pick a free loopback port, and the backlog is 10. Connections
        // are queued but never read, so the integrity request hangs and the version answer is
        // handled first. try-with-resources closes the socket once the check has run.
        try (ServerSocket silent = new ServerSocket(0, 10, InetAddress.getLoopbackAddress())) {
            // The setting name chooses the kind of update being announced. The two tests use
            // "stubs.version" and "stubs.version.force".
            System.setProperty(setting, "9.9.9");
            System.setProperty("acropolis.mas.url", "http://127.0.0.1:" + silent.getLocalPort() + "/");
            check.accept(Robolectric.buildActivity(IntroActivity.class).setup().get());
        } finally {
            // The setting is cleared rather than restored, because it is expected to be unset
            // outside this helper.
            System.clearProperty(setting);
            System.setProperty("acropolis.mas.url", mas);
        }
    }

    @Test
    public void aNewerVersionOffersTheUpdateWhoseInstallOpensTheStore() throws IOException {
        // An optional update: the negative button reads cancel and the positive button installs.
        startAnnouncing("stubs.version", intro -> {
            assertEquals(intro.getString(R.string.intro_alert_latest_version), awaitDialogMessage());
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(intro.getString(R.string.cancel), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Idling the main looper runs the work posted by the click before the started activity
            // is read.
            shadowOf(Looper.getMainLooper()).idle();
            // The store intent is a market URI built from the intro's own package name, and the
            // intro finishes after starting it.
            assertEquals("market://details?id=" + intro.getPackageName(), shadowOf(intro).getNextStartedActivity().getDataString());
            assertTrue(intro.isFinishing());
        });
    }

    @Test
    public void aForcedVersionStopsTheStartAtTheUpdate() throws IOException {
        // A forced update: the dialog cannot be cancelled and its negative button reads exit.
        startAnnouncing("stubs.version.force", intro -> {
            assertEquals(intro.getString(R.string.intro_alert_latest_version), awaitDialogMessage());
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertFalse(shadowOf(dialog).isCancelable());
            assertEquals(intro.getString(R.string.exit), dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(intro.isFinishing());
            // Exiting finishes the intro without starting any other activity.
            assertNull(shadowOf(intro).getNextStartedActivity());
        });
    }

    @Test
    public void openMainScreenIsReusedWithoutTheChecks() {
        // An open MainActivity must exist before the intro is built. It is what makes the intro
        // hand over to it instead of running the checks.
        Robolectric.buildActivity(MainActivity.class).setup();
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();

        // The main intent is read without waiting, so the intro has to start it during setup
        // itself.
        Intent started = shadowOf(intro).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(intro.isFinishing());
        // Exactly one activity is started; no permission screen or other screen follows it.
        assertNull(shadowOf(intro).getNextStartedActivity());
    }

    @Test
    public void guideOffersContinueOnItsLastPageOnly() {
        IntroGuideActivity guide = Robolectric.buildActivity(IntroGuideActivity.class).setup().get();
        RecyclerView pages = guide.findViewById(R.id.guideRecyclerView);
        View continueButton = guide.findViewById(R.id.continueButton);
        // The guide has five pages. The continue button stays GONE while the first pages are
        // shown.
        StandIns.settle(() -> pages.getAdapter().getItemCount() == 5, 2000);
        assertEquals(View.GONE, continueButton.getVisibility());

        // Position 4 is the last of the five pages (indices 0 to 4), and reaching it makes
        // continue VISIBLE.
        pages.scrollToPosition(4);
        StandIns.settle(() -> continueButton.getVisibility() == View.VISIBLE, 2000);
        assertEquals(View.VISIBLE, continueButton.getVisibility());

        continueButton.performClick();
        assertTrue(guide.isFinishing());
        // RESULT_OK is the result the intro waits for from the guide, as the first test shows.
        assertEquals(Activity.RESULT_OK, shadowOf(guide).getResultCode());
    }
}
