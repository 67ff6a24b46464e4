/*
 * Exercises the login screen through five flows: a sign-in that forwards a next intent, blank
 * fields, a wrong password, a locked account, and a member whose terms are not agreed. signIn
 * builds the activity, fills both fields and clicks login. awaitDialog polls until the latest
 * dialog shows an expected message, since the server's answer arrives asynchronously. The outcome
 * is then read from UserRepository, AppPreferences, toasts and the started activities.
 */
package com.lanbelor.acropolis.mobile.view.login;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.StandInScreenTest;
import com.lanbelor.acropolis.mobile.StandIns;
import com.lanbelor.acropolis.mobile.repository.UserRepository;
import com.lanbelor.acropolis.mobile.util.AppPreferences;
import com.lanbelor.acropolis.mobile.view.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends StandInScreenTest {
    /**
     * Fills the fields and clicks, and returns without waiting. Field checks that toast at once
     * can be asserted straight away, while server answers need awaitDialog.
     */
    private static LoginActivity signIn(String id, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.idEditText)).setText(id);
        ((EditText) login.findViewById(R.id.passwordEditText)).setText(password);
        login.findViewById(R.id.loginButton).performClick();
        return login;
    }

    private static AlertDialog awaitDialog(String message) {
        // The wait matches the exact message rather than any showing dialog, so an older dialog
        // cannot be mistaken for the answer. The limit is ten seconds.
        StandIns.settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && message.equals(String.valueOf(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText())), 10000);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // If the wait ran out, this assertion reports the message that was actually shown.
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    @Test
    public void rightPasswordSignsInKeepsTheMemberAndForwardsTheNextIntent() {
        // Saving the login info first makes the screen prefill both fields, which the next two
        // assertions check.
        UserRepository.INSTANCE.saveLoginInfo("kim.minsu", "test1234!");
        Intent next = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // The intent passed in "extra.NEXT_INTENT" is the one the screen must start after a
        // successful sign-in.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("extra.NEXT_INTENT", next)).setup().get();
        assertEquals("kim.minsu", ((EditText) login.findViewById(R.id.idEditText)).getText().toString());
        assertEquals("test1234!", ((EditText) login.findViewById(R.id.passwordEditText)).getText().toString());
        ((CheckBox) login.findViewById(R.id.rememberCheckBox)).setChecked(false);

        login.findViewById(R.id.loginButton).performClick();

        StandIns.settle(login::isFinishing, 10000);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // U0001 is the member id the API returns for this login.
        assertEquals("U0001", UserRepository.INSTANCE.getLoginUserId());
        assertEquals("kim.minsu", AppPreferences.INSTANCE.getLoginMemberInfo().getMember().getLoginId());
        assertNotEquals("", UserRepository.getLoginToken());
        assertFalse(AppPreferences.INSTANCE.isAutoLogin());
    }

    @Test
    public void blankFieldsToastTheirHintAndAWrongPasswordFailsWithoutTheCallButton() {
        // An id of a single space counts as blank and toasts the id hint. A password of a single
        // space likewise toasts the password hint.
        LoginActivity login = signIn(" ", "");
        assertEquals(login.getString(R.string.enter_id), ShadowToast.getTextOfLatestToast());
        login = signIn("kim.minsu", " ");
        assertEquals(login.getString(R.string.enter_password), ShadowToast.getTextOfLatestToast());

        login = signIn("kim.minsu", "wrong");

        AlertDialog dialog = awaitDialog(login.getString(R.string.login_fail_alert));
        // For a plain wrong password the negative button is GONE, so the help-desk call is offered
        // only for a locked account.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertFalse(login.isFinishing());
        // The token stays the empty string, since no sign-in succeeded.
        assertEquals("", UserRepository.getLoginToken());
    }

    @Test
    public void aLockedAccountOffersTheHelpDeskCall() {
        // Six failed attempts come first. ignoreElements and onErrorComplete turn each failure
        // into completion, so the loop keeps going. The signIn below is the seventh attempt, which
        // gets the locked-account message.
        for (int i = 0; i < 6; i++) {
            UserRepository.INSTANCE.signInWithLogin("choi.yuna", "wrong").ignoreElements().onErrorComplete().blockingAwait();
        }
        // A ResolveInfo for the ACTION_DIAL intent lets the shadow package manager resolve the
        // call. It is registered before the dialog's button is clicked.
        ResolveInfo dialer = new ResolveInfo();
        dialer.activityInfo = new ActivityInfo();
        dialer.activityInfo.packageName = "com.android.dialer";
        dialer.activityInfo.name = "Dialer";
        LoginActivity login = signIn("choi.yuna", "wrong");
        shadowOf(login.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + login.getString(R.string.acro_contacts_phone_number))), dialer);

        AlertDialog dialog = awaitDialog(login.getString(R.string.pwd_seventh_error_desc));
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the click's handler, which starts the dial intent.
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, started.getAction());
        assertEquals("tel:" + login.getString(R.string.acro_contacts_phone_number), started.getDataString());
    }

    @Test
    public void termsNotAgreedOpensTheLearningApp() {
        // This member has not agreed to the terms. The positive button hands the user over to
        // another app, identified by package name.
        LoginActivity login = signIn("park.seojun", "Terms#2468");

        AlertDialog dialog = awaitDialog(login.getString(R.string.new_lms_disagree));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("kr.co.lanbelor.lms.ezlm", shadowOf(login).getNextStartedActivity().getComponent().getPackageName());
        // The token stays empty, so the login screen did not complete a sign-in for this member.
        assertTrue(UserRepository.getLoginToken().isEmpty());
    }
}
