/*
 * Tests the save path of the notification settings screen. The changed helper signs in, waits for
 * the loaded flags, and toggles the comment flag so that the save menu item turns on. One test
 * saves, then checks the toast, that the screen finishes, and the stored flags. The other ends the
 * session first and checks that the screen stays open with save still enabled.
 */
package com.lanbelor.acropolis.mobile.view.setting;

import android.view.MenuItem;
import android.widget.CheckedTextView;

import androidx.appcompat.widget.Toolbar;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.StandInTest;
import com.lanbelor.acropolis.mobile.StandIns;
import com.lanbelor.acropolis.mobile.model.data.NotificationSetting;
import com.lanbelor.acropolis.mobile.repository.UserRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotificationSettingActivityTest extends StandInTest {
    /**
     * Returns null until the toolbar menu is inflated, so callers wait on it before reading
     * isEnabled.
     */
    private static MenuItem save(NotificationSettingActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_save);
    }

    /** The screen with the member's flags loaded, and the comment flag toggled off. */
    private static NotificationSettingActivity changed(String loginId, String password) {
        UserRepository.INSTANCE.signInWithLogin(loginId, password).blockingFirst();
        NotificationSettingActivity activity = Robolectric.buildActivity(NotificationSettingActivity.class).setup().get();
        CheckedTextView comment = activity.findViewById(R.id.commentTextView);
        // The comment flag shows as checked only once the member's flags have loaded; toggling
        // earlier would act on the defaults.
        StandIns.settle(comment::isChecked, 5000);
        StandIns.settle(() -> save(activity) != null, 5000);
        // Save starts disabled because nothing differs yet from the loaded flags; the message
        // names that rule if the check fails.
        assertFalse("nothing changed yet", save(activity).isEnabled());
        comment.performClick();
        // One toggle away from the loaded state is what enables save.
        StandIns.settle(() -> save(activity).isEnabled(), 5000);
        assertTrue(save(activity).isEnabled());
        return activity;
    }

    @Test
    public void loadChangeAndSave() {
        NotificationSettingActivity activity = changed("jung.hoon", "Master#0000");
        // Flags other than the comment flag keep their loaded values, so this one is still
        // checked.
        assertTrue(((CheckedTextView) activity.findViewById(R.id.qnaAnswerTextView)).isChecked());
        shadowOf(activity).clickMenuItem(R.id.action_save);
        // The screen finishes only after the save returns, so the test waits for that before
        // reading the toast.
        StandIns.settle(activity::isFinishing, 5000);
        assertEquals("Saved.", ShadowToast.getTextOfLatestToast());
        // Reading the flags back through the repository proves the save reached storage, not only
        // the screen.
        assertEquals(new NotificationSetting(true, true, false, true), UserRepository.INSTANCE.getNotificationSetting().blockingGet());
    }

    @Test
    public void failedSaveKeepsSaveEnabled() {
        NotificationSettingActivity activity = changed("choi.yuna", "Lock#9753x");
        // The session ends before the save, so the server refuses it.
        UserRepository.INSTANCE.logoutLocal(true);
        shadowOf(activity).clickMenuItem(R.id.action_save);
        StandIns.settle(() -> "Could not save. Please try again.".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // A refused save must leave the screen open so the member can retry.
        assertFalse(activity.isFinishing());
        // Rebuilding the menu and draining the looper make the check below see the item's state
        // after the failure, not a stale one.
        activity.invalidateOptionsMenu();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(save(activity).isEnabled());
    }
}
