/*
 * Exercises the member page screen: the own page's profile, counts, previews and respect sheet,
 * another member's respect button, and the achievement, profile and password dialogs. open builds
 * the activity and waits until the expected nickname shows, which signals that the member info has
 * loaded. text reads a TextView by id, and clickOk presses a dialog's positive button. Several
 * steps change server-side state, such as a respect or the password, and the tests set that state
 * back before they end.
 */
package com.lanbelor.acropolis.mobile.view.mypage;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.StandInTest;
import com.lanbelor.acropolis.mobile.StandIns;
import com.lanbelor.acropolis.mobile.repository.UserRepository;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyPageTest extends StandInTest {
    @Before
    public void signIn() {
        // Every test here starts from the same signed-in member.
        UserRepository.INSTANCE.signInWithLogin("kim.minsu", "test1234!").blockingFirst();
    }

    private static String text(MyPageActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static MyPageActivity open(Intent intent, String nickname) {
        MyPageActivity page = Robolectric.buildActivity(MyPageActivity.class, intent).setup().get();
        // The nickname appears only after the member info loads, so its text marks the page as
        // ready.
        StandIns.settle(() -> nickname.equals(text(page, R.id.userNicknameTextView)), 5000);
        assertEquals(nickname, text(page, R.id.userNicknameTextView));
        return page;
    }

    private static AlertDialog clickOk(AlertDialog dialog) {
        // Returns the dialog so the call can be chained; the tests here ignore the return value.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void ownPageShowsProfileListsAndRespectsAndASheetTogglesARespect() {
        MyPageActivity page = open(MyPageActivity.companion.createDefaultIntent(RuntimeEnvironment.getApplication()), "minsu");
        // The respect counts load separately from the nickname, so this waits until the
        // respected-by count has text.
        StandIns.settle(() -> text(page, R.id.respectForMeCountTextView).length() > 0, 5000);
        assertEquals("Respecting 2", text(page, R.id.respectCountTextView));
        assertEquals("Respected by 3", text(page, R.id.respectForMeCountTextView));
        assertTrue(text(page, R.id.pointTextView).startsWith("Level 3"));
        assertEquals("· Window displays that stop people\n· Five questions customers ask most", text(page, R.id.authoringPreviewTextView));
        assertEquals("· Planning the shelf for the new season\n· Packing gifts neatly", text(page, R.id.bookmarkPreviewTextView));
        assertTrue(text(page, R.id.commentPreviewTextView).startsWith("· "));
        // The respect button is hidden on the member's own page.
        assertEquals(View.GONE, page.findViewById(R.id.respectButton).getVisibility());

        // A respected member's row opens the profile sheet; removing the respect there updates the page.
        RecyclerView respects = page.findViewById(R.id.respectRecyclerView);
        // Lays the respect list out so that a holder exists for row 0.
        respects.measure(0, 0);
        respects.layout(0, 0, 1000, 300);
        respects.findViewHolderForAdapterPosition(0).itemView.performClick();
        MyPageFragment fragment = (MyPageFragment) page.getSupportFragmentManager().findFragmentById(R.id.content);
        // The sheet is tagged with the tapped member's user id, so row 0 must be U0002.
        StandIns.settle(() -> fragment.getChildFragmentManager().findFragmentByTag("profile_menu_dialog_U0002") != null, 5000);
        MyPageNavigator sheet = (MyPageNavigator) fragment.getChildFragmentManager().findFragmentByTag("profile_menu_dialog_U0002");
        // The sheet's respect button becomes visible only after the sheet loads; clicking it
        // removes the respect, and the page's count goes from 2 to 1.
        StandIns.settle(() -> sheet.getView().findViewById(R.id.respectButton).getVisibility() == View.VISIBLE, 5000);
        sheet.getView().findViewById(R.id.respectButton).performClick();
        StandIns.settle(() -> "Respecting 1".equals(text(page, R.id.respectCountTextView)), 5000);
        assertEquals("Respecting 1", text(page, R.id.respectCountTextView));

        // Each section's entry opens its list.
        page.findViewById(R.id.talkMoreButton).performClick();
        Intent talks = shadowOf(page).getNextStartedActivity();
        assertEquals(MyPageContentListActivity.class.getName(), talks.getComponent().getClassName());
        // The talks entry passes type 5; the default 0 in getIntExtra makes a missing extra fail
        // the assertion.
        assertEquals(5, talks.getIntExtra("extra.TYPE", 0));
        // Sets the respect removed above back, so the member again respects U0002.
        UserRepository.INSTANCE.setRespect("U0002", true).blockingAwait();
    }

    @Test
    public void anotherMembersPageTogglesTheRespect() {
        MyPageActivity page = open(MyPageActivity.companion.createIntent(RuntimeEnvironment.getApplication(), "U0005", "hoon"), "hoon");
        // Another member's page hides the self-only controls, and this member has no authored
        // contents.
        assertEquals(View.GONE, page.findViewById(R.id.selfLayout).getVisibility());
        assertEquals("None yet", text(page, R.id.authoringPreviewTextView));
        StandIns.settle(() -> page.findViewById(R.id.respectButton).getVisibility() == View.VISIBLE, 5000);
        TextView button = page.findViewById(R.id.respectButton);
        // The caption before the click is kept so the waits can detect each change of state.
        String add = button.getText().toString();
        button.performClick();
        StandIns.settle(() -> !add.equals(button.getText().toString()), 5000);
        // After the first click the caption reads as delete-respect and the repository reports the
        // respect; the second click brings back the first caption and clears the respect.
        assertEquals(page.getString(R.string.delete_respect), button.getText().toString());
        assertTrue(UserRepository.INSTANCE.isRespected("U0005").blockingFirst());
        button.performClick();
        StandIns.settle(() -> add.equals(button.getText().toString()), 5000);
        assertFalse(UserRepository.INSTANCE.isRespected("U0005").blockingFirst());
    }

    @Test
    public void achievementProfileAndPassword() {
        MyPageActivity page = open(MyPageActivity.companion.createDefaultIntent(RuntimeEnvironment.getApplication()), "minsu");
        // Achievements: only obtained ones can be chosen; the chosen one shows with the nickname.
        page.findViewById(R.id.achievementButton).performClick();
        AlertDialog achievements = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        RecyclerView rows = achievements.findViewById(R.id.achievementRecyclerView);
        // Three achievements are listed; row 2 is disabled because it has not been obtained, and
        // row 1 is the one chosen.
        StandIns.settle(() -> rows.getAdapter().getItemCount() == 3, 5000);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        assertFalse(rows.findViewHolderForAdapterPosition(2).itemView.isEnabled());
        rows.findViewHolderForAdapterPosition(1).itemView.performClick();
        clickOk(achievements);
        StandIns.settle(() -> "Good neighbour".equals(text(page, R.id.userAchievementTextView)), 5000);
        assertEquals("Good neighbour", text(page, R.id.userAchievementTextView));

        // Profile: another member's nickname is refused; a free one is saved.
        page.findViewById(R.id.editProfileButton).performClick();
        AlertDialog profile = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) profile.findViewById(R.id.nicknameEditText)).setText("jiyoung");
        // A nickname already held by another member is refused with a toast.
        clickOk(profile);
        StandIns.settle(() -> "This nickname is in use.".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("This nickname is in use.", ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.editProfileButton).performClick();
        profile = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) profile.findViewById(R.id.nicknameEditText)).setText("minsu");
        // The member's own current nickname counts as free, so saving it succeeds without changing
        // the name.
        clickOk(profile);
        StandIns.settle(() -> "Saved.".equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals("Saved.", ShadowToast.getTextOfLatestToast());

        // Password: a wrong current password is refused; the right one changes it (and back).
        for (String[] pair : new String[][]{{"wrong", "next5678!"}, {"test1234!", "next5678!"}, {"next5678!", "test1234!"}}) {
            // Clearing toasts makes the wait below see only this round's toast, not the previous
            // round's.
            ShadowToast.reset();
            page.findViewById(R.id.changePasswordButton).performClick();
            AlertDialog password = (AlertDialog) ShadowAlertDialog.getLatestDialog();
            ((EditText) password.findViewById(R.id.currentPasswordEditText)).setText(pair[0]);
            ((EditText) password.findViewById(R.id.newPasswordEditText)).setText(pair[1]);
            clickOk(password);
            StandIns.settle(() -> ShadowToast.getTextOfLatestToast() != null, 5000);
            // Only the round with the wrong current password expects the wrong-password error; the
            // other two expect the change message.
            assertEquals("wrong".equals(pair[0]) ? page.getString(R.string.error_wrong_password) : "The password was changed.",
                ShadowToast.getTextOfLatestToast());
        }
        // Signing in with the first password again shows that the round trip left it in place.
        assertNotNull(UserRepository.INSTANCE.signInWithLogin("kim.minsu", "test1234!").blockingFirst());
    }
}
