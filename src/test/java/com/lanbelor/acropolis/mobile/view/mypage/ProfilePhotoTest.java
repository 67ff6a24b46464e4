/*
 * Checks that the member's own page uploads and then deletes a profile photo. profilePath reads
 * the signed-in member's info again from UserRepository to see what the server holds. choose taps
 * the profile image, waits for the photo-source sheet and clicks each sheet child whose text
 * equals the given caption. The test answers the document picker with a temporary file, waits for
 * the server path to match, and then uses the sheet's delete option until the path is null.
 */
package com.lanbelor.acropolis.mobile.view.mypage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.StandInTest;
import com.lanbelor.acropolis.mobile.StandIns;
import com.lanbelor.acropolis.mobile.repository.UserRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfilePhotoTest extends StandInTest {
    private static String profilePath() {
        // Fetches the member info for the signed-in user id and returns the profile path it holds,
        // which is null when no photo is set.
        return UserRepository.INSTANCE.fetchMemberInfo(UserRepository.INSTANCE.getLoginUserId(), false).blockingFirst().getMember().getProfilePath();
    }

    /** Taps the own profile image and the sheet's option with that caption. */
    private static void choose(MyPageActivity page, MyPageFragment fragment, int captionId) {
        page.findViewById(R.id.userProfileImageView).performClick();
        StandIns.settle(() -> fragment.getChildFragmentManager().findFragmentByTag("photoSource") != null, 2000);
        // The sheet's root is a ViewGroup whose children are all cast to TextView, so each option
        // must be a text row.
        ViewGroup sheet = (ViewGroup) fragment.getChildFragmentManager().findFragmentByTag("photoSource").requireView();
        for (int i = 0; i < sheet.getChildCount(); i++) {
            // contentEquals compares the String caption with the CharSequence text, so a styled
            // text still matches; every matching child is clicked.
            if (page.getString(captionId).contentEquals(((TextView) sheet.getChildAt(i)).getText())) {
                sheet.getChildAt(i).performClick();
            }
        }
    }

    @Test
    public void theOwnPageChangesAndDeletesTheProfilePhoto() throws Exception {
        StandIns.forgetFileRoots();
        UserRepository.INSTANCE.signInWithLogin("kim.minsu", "test1234!").blockingFirst();
        MyPageActivity page = Robolectric.buildActivity(MyPageActivity.class,
            MyPageActivity.companion.createDefaultIntent(RuntimeEnvironment.getApplication())).setup().get();
        MyPageFragment fragment = (MyPageFragment) page.getSupportFragmentManager().findFragmentById(R.id.content);
        StandIns.settle(() -> "minsu".contentEquals(((TextView) page.findViewById(R.id.userNicknameTextView)).getText()), 5000);

        // The gallery answers the picker with a photo; the server keeps it as the member's profile.
        choose(page, fragment, R.string.upload_photo);
        ShadowActivity activity = shadowOf(page);
        // Takes the picker intent the page started for a result, and receiveResult then delivers
        // RESULT_OK with the file's Uri as the data, as a document picker would.
        ShadowActivity.IntentForResult pick = activity.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        File photo = File.createTempFile("avatar", ".png");
        // A small file with non-empty content.
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        activity.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // createTempFile adds generated characters between prefix and suffix, so the name is read
        // back. For user U0001 and a file named avatar123.png, the expected path is
        // "/profile/U0001/avatar123.png".
        String expected = "/profile/" + UserRepository.INSTANCE.getLoginUserId() + "/" + photo.getName();
        StandIns.settle(() -> expected.equals(profilePath()), 5000);
        assertEquals(expected, profilePath());

        // With a photo, the sheet offers to delete it.
        StandIns.settle(() -> false, 500);
        choose(page, fragment, R.string.delete_current_photo);
        // Deleting clears the stored path, so profilePath returns null.
        StandIns.settle(() -> profilePath() == null, 5000);
        assertNull(profilePath());
    }
}
