/*
 * Drives the account-recovery screens end to end under Robolectric, building each FindUserActivity
 * from the intent the screen before it issued for a result instead of letting the framework launch
 * it. The helpers are the shared steps. next polls until a launch is recorded, then builds the
 * started screen. handBack feeds a finished screen's result code and data into the screen beneath
 * it, so results must be handed back from the top of the stack downward. Sent codes are read back
 * through StandIns.api.lastMessageTo, and new passwords are verified by signing in through
 * UserRepository.
 */
package com.lanbelor.acropolis.mobile.view.finduser;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.StandInScreenTest;
import com.lanbelor.acropolis.mobile.StandIns;
import com.lanbelor.acropolis.mobile.model.data.FindUser;
import com.lanbelor.acropolis.mobile.repository.UserRepository;
import com.lanbelor.acropolis.mobile.view.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Finding the id, finding the password and the master reset, one FindUserActivity per step as the app starts them. */
@RunWith(RobolectricTestRunner.class)
public class FindUserActivityTest extends StandInScreenTest {
    /** The step that the activity started for a result, created from the intent it sent. */
    private static FindUserActivity next(Activity from) {
        // The boolean from settle is ignored here; if no launch was recorded in time, the next
        // line fails on the missing result.
        StandIns.settle(() -> shadowOf(from).peekNextStartedActivityForResult() != null, 10000);
        // getNextStartedActivityForResult consumes the recorded launch, so a later call to next
        // sees the following one, while the peek above leaves it in place.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        // setup() runs create, start and resume, so the screen's views can be found and typed into
        // right away.
        return Robolectric.buildActivity(FindUserActivity.class, intent).setup().get();
    }

    /** Hands a finished step's result to the step below, as the phone does. */
    private static void handBack(Activity from, Activity to) {
        // Passes the child's own intent as the request, together with whatever code and data it
        // set as its result.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    /**
     * Reads the shown text of any TextView, EditTexts included, as a String.
     */
    private static String text(Activity a, int id) {
        return String.valueOf(((TextView) a.findViewById(id)).getText());
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /**
     * Clicks, then waits for the error label to show exactly that string resource before
     * asserting, so a slower check still passes and a wrong message fails.
     */
    private static void submitAndAwaitError(Activity a, int button, int message) {
        a.findViewById(button).performClick();
        StandIns.settle(() -> text(a, R.id.errorTextView).equals(a.getString(message)), 10000);
        assertEquals(a.getString(message), text(a, R.id.errorTextView));
    }

    @Test
    public void findIdBySmsChecksTheIdentityAndFillsTheLoginScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.findIdTextView).performClick();
        FindUserActivity choose = next(login);
        choose.findViewById(R.id.smsLayout).performClick();
        FindUserActivity check = next(choose);
        // This first submit has every field empty, and the name check is expected to report before
        // the phone fields are looked at.
        submitAndAwaitError(check, R.id.submitButton, R.string.enter_name);
        type(check, R.id.nameEditText, "김민수");
        type(check, R.id.phone2EditText, "9999");
        type(check, R.id.phone3EditText, "0000");
        // The typed name with 9999 and 0000 matches no member, so the error is the combined
        // name-or-phone message rather than one for a single field.
        submitAndAwaitError(check, R.id.submitButton, R.string.name_or_phone_number_error);
        type(check, R.id.phone2EditText, "1234");
        type(check, R.id.phone3EditText, "5678");
        check.findViewById(R.id.submitButton).performClick();
        FindUserActivity auth = next(check);
        // Picks a code that surely differs from the last one sent to 01012345678: if that message
        // is "000000" it types "000001", otherwise "000000", so a sent "482913" gives "000000".
        type(auth, R.id.authCodeEditText, "000000".equals(StandIns.api.lastMessageTo("01012345678")) ? "000001" : "000000");
        submitAndAwaitError(auth, R.id.validateButton, R.string.login_auth_number_error);

        // The correct code is read back from the last message StandIns.api recorded for that
        // number.
        type(auth, R.id.authCodeEditText, StandIns.api.lastMessageTo("01012345678"));
        auth.findViewById(R.id.validateButton).performClick();
        // On success the same screen shows the found login id, so the wait polls that field.
        StandIns.settle(() -> text(auth, R.id.loginIdEditText).equals("kim.minsu"), 10000);
        auth.findViewById(R.id.confirmButton).performClick();

        // Confirming finishes this screen with result code 10, which then travels down the stack
        // one hand-back at a time.
        assertEquals(10, shadowOf(auth).getResultCode());
        handBack(auth, check);
        handBack(check, choose);
        // Receiving the result makes the method-choice screen finish too, passing the result on
        // toward the login screen.
        assertTrue(choose.isFinishing());
        handBack(choose, login);
        // The login screen fills its id field from the returned data.
        assertEquals("kim.minsu", text(login, R.id.idEditText));
    }

    @Test
    public void findPasswordByEmailSetsANewPasswordThatSignsIn() {
        // Starts at the method choice for the password flow without going through the login
        // screen.
        Intent start = FindUserActivity.factory.methodChooseIntent(RuntimeEnvironment.getApplication(),
                FindUser.Request.Companion.newMethodChoose("password"));
        FindUserActivity choose = Robolectric.buildActivity(FindUserActivity.class, start).setup().get();
        choose.findViewById(R.id.emailLayout).performClick();
        FindUserActivity check = next(choose);
        type(check, R.id.nameEditText, "lee.jiyoung");
        // An address without a domain is refused with the email description text as the error.
        type(check, R.id.emailEditText, "jiyoung.lee@");
        submitAndAwaitError(check, R.id.submitButton, R.string.find_user_by_email_desc);
        // Padding and upper case are accepted; the code below is read from the trimmed lower-case
        // address, so the flow is expected to normalize it before sending.
        type(check, R.id.emailEditText, " Jiyoung.Lee@example.com ");
        check.findViewById(R.id.submitButton).performClick();
        FindUserActivity auth = next(check);
        // Unlike the SMS path, this screen sends the code only when asked, and the toast shows it
        // went out.
        auth.findViewById(R.id.requestAuthCodeButton).performClick();
        String sent = auth.getString(R.string.auth_code_request_completed);
        StandIns.settle(() -> sent.equals(ShadowToast.getTextOfLatestToast()), 10000);
        type(auth, R.id.authCodeEditText, StandIns.api.lastMessageTo("jiyoung.lee@example.com"));
        auth.findViewById(R.id.validateButton).performClick();
        // A valid code opens the reset step instead of showing a found id.
        FindUserActivity reset = next(auth);
        type(reset, R.id.newPasswordEditText, "abc12345!");
        // This candidate is refused under the password rule before the confirmation field is
        // compared.
        submitAndAwaitError(reset, R.id.submitButton, R.string.password_rule);
        type(reset, R.id.newPasswordEditText, "Spring#2580");
        type(reset, R.id.confirmPasswordEditText, "Spring#2581");
        // A confirmation one character off gives the mismatch error.
        submitAndAwaitError(reset, R.id.submitButton, R.string.password_mismatch);

        type(reset, R.id.confirmPasswordEditText, "Spring#2580");
        reset.findViewById(R.id.submitButton).performClick();
        // The saving progress dialog comes first: wait for the one with an OK button.
        StandIns.settle(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE) != null
                && ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).getVisibility() == android.view.View.VISIBLE, 10000);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the click queued on the main looper, which sets the result and finishes
        // the screen.
        shadowOf(Looper.getMainLooper()).idle();

        // The reset step finishes with code 11, not the 10 of a found id.
        assertEquals(11, shadowOf(reset).getResultCode());
        // Signing in with the new password shows that it was stored.
        assertEquals("lee.jiyoung", UserRepository.INSTANCE.signInWithLogin("lee.jiyoung", "Spring#2580").blockingFirst().getLoginId());
    }

    @Test
    public void masterResetCannotBeLeftAndSetsTheSignedInMembersPassword() {
        // The master reset is started for the member who is already signed in.
        UserRepository.INSTANCE.signInWithLogin("jung.hoon", "Master#0000").blockingFirst();
        Intent start = FindUserActivity.factory.masterPasswordResetIntent(RuntimeEnvironment.getApplication(),
                new FindUser("jung.hoon", "U0005", "", ""));
        FindUserActivity reset = Robolectric.buildActivity(FindUserActivity.class, start).setup().get();
        // Back is swallowed, and the screen stays open until a new password is saved.
        reset.onBackPressed();
        assertFalse(reset.isFinishing());

        type(reset, R.id.newPasswordEditText, "Autumn*7391");
        type(reset, R.id.confirmPasswordEditText, "Autumn*7391");
        reset.findViewById(R.id.submitButton).performClick();
        // Here the screen closes on its own after saving, with no OK dialog to tap.
        StandIns.settle(reset::isFinishing, 10000);

        assertEquals(11, shadowOf(reset).getResultCode());
        Dialog last = ShadowDialog.getLatestDialog();
        // No dialog may still be showing once the screen finishes; a null latest dialog also
        // passes.
        assertFalse(last != null && last.isShowing());
        // The new password signs in and returns the user id that was given in the start intent.
        assertEquals("U0005", UserRepository.INSTANCE.signInWithLogin("jung.hoon", "Autumn*7391").blockingFirst().getUserId());
    }
}
