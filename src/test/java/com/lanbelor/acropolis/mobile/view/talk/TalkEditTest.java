/*
 * Robolectric tests for the talk edit form, the talk member list dialog and the talk application
 * screen. Each test drives the screen with clicks, typed text and keyboard actions. It then checks
 * the result in the latest toast or dialog, in TalkRepository, or in the requests StandIns.api
 * recorded. StandIns.settle polls a condition for up to the given milliseconds while queued and
 * asynchronous work runs, so assertions wait for saves and loads. The tests that save or list
 * members sign in through UserRepository first. StandIns.forgetFileRoots runs before each test.
 */
package com.lanbelor.acropolis.mobile.view.talk;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.StandInTest;
import com.lanbelor.acropolis.mobile.StandIns;
import com.lanbelor.acropolis.mobile.model.data.Member;
import com.lanbelor.acropolis.mobile.model.data.Talk;
import com.lanbelor.acropolis.mobile.repository.TalkRepository;
import com.lanbelor.acropolis.mobile.repository.UserRepository;
import com.lanbelor.acropolis.mobile.view.common.LoadMoreAdapter;
import com.lanbelor.acropolis.mobile.view.common.dialog.ChoiceBottomSheetDialogFragment;
import com.lanbelor.acropolis.mobile.view.common.hashtag.HashTagLayout;
import com.lanbelor.acropolis.mobile.view.talk.fragment.TalkDetailEditFragment;
import com.lanbelor.acropolis.mobile.view.talk.fragment.TalkMemberListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class TalkEditTest extends StandInTest {
    @org.junit.Before
    public void freshFileRoots() {
        StandIns.forgetFileRoots();
    }

    /**
     * Adds the fragment to the content view of a freshly set-up AppCompatActivity with commitNow,
     * so its view already exists when this returns and callers can use requireView at once; every
     * call builds its own activity.
     */
    private static <T extends Fragment> T host(T fragment) {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /** The edit form of T0004 (kim.minsu's talk) as TalkDetailFragment opens it. */
    private static TalkDetailEditFragment editForm() {
        // The form starts from a Talk.Application for T0004 carrying one tag, "cafe", which is why
        // tests that add a tag expect "cafe" first.
        return host(TalkDetailEditFragment.Companion.newInstance(new Talk.Application("T0004", "Books that helped me lead",
            "Let us talk about books that helped me lead.", "", Arrays.asList("cafe"), false, null)));
    }

    /**
     * Overwrites all three fields on every call, so one form can be reused case after case without
     * leftovers from the previous input.
     */
    private static void fill(View form, String title, String reason, String password) {
        ((EditText) form.findViewById(R.id.talkDetailTitleEditText)).setText(title);
        ((EditText) form.findViewById(R.id.talkDetailReasonEditText)).setText(reason);
        ((EditText) form.findViewById(R.id.talkDetailPasswordEditText)).setText(password);
    }

    /**
     * Clicks the positive button of the most recently shown dialog, the confirmation opened by the
     * modify button or the create menu item; with no dialog shown yet the cast target is null and
     * this throws.
     */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void theOwnerEditsTheTalk() throws Exception {
        // The owner signs in first; blockingFirst waits until the sign-in has finished, so the
        // save later runs under that session.
        UserRepository.INSTANCE.signInWithLogin("kim.minsu", "test1234!").blockingFirst();
        TalkDetailEditFragment fragment = editForm();
        View form = fragment.requireView();
        fill(form, "Books for new leaders", "Books that helped.", "book12");
        ((HashTagLayout) form.findViewById(R.id.hashTagLayout)).addTag("lead");

        // The photo comes from the gallery, as the phone answers the picker's intent.
        form.findViewById(R.id.talkDetailPhotoPickImageButton).performClick();
        // A condition that never turns true makes settle just run queued work for 200 ms, long
        // enough for the photo source sheet to appear.
        StandIns.settle(() -> false, 200);
        // The sheet sits under the tag photoSource in the form's child fragment manager, and
        // clicking its first child view leads to an activity started for result.
        Fragment sheet = fragment.getChildFragmentManager().findFragmentByTag("photoSource");
        ((android.view.ViewGroup) sheet.requireView()).getChildAt(0).performClick();
        ShadowActivity activity = shadowOf(fragment.requireActivity());
        // The pick request is read back and answered with RESULT_OK and a file Uri, the way a
        // gallery app replies.
        ShadowActivity.IntentForResult pick = activity.getNextStartedActivityForResult();
        // Three bytes are enough; what matters is the generated file name, which the stored image
        // path must end with.
        File photo = File.createTempFile("cover", ".png");
        Files.write(photo.toPath(), new byte[]{1, 2, 3});
        activity.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The remove button turning visible shows the form took the picked photo before anything
        // is saved.
        assertEquals(View.VISIBLE, form.findViewById(R.id.talkDetailPhotoRemoveImageButton).getVisibility());

        form.findViewById(R.id.modifyButton).performClick();
        confirm();
        // The success toast only appears once the save is done, so waiting up to 5 s for it orders
        // the reads below after the save.
        StandIns.settle(() -> "The talk was changed.".equals(ShadowToast.getTextOfLatestToast()), 5000);

        // The talk is read back through the repository, so these asserts check what was stored
        // rather than what the form shows.
        Talk talk = TalkRepository.instance.getTalkDetail("T0004", null).blockingFirst().getTalkDetail();
        assertEquals("Books for new leaders", talk.getTitle());
        assertEquals("Books that helped.", talk.getReason());
        assertEquals(Arrays.asList("cafe", "lead"), talk.getTags());
        // The expected path is /talk/T0004/ plus the temp file's name, for example
        // /talk/T0004/cover123.png.
        assertEquals("/talk/T0004/" + photo.getName(), talk.getShowImagePath());
        assertTrue(UserRepository.INSTANCE.checkTalkPassword("T0004", "book12").blockingGet());
    }

    /** Each rule refuses before the confirmation; a title is cut at 30 characters. */
    @Test
    public void theFormRefusesBadInput() {
        View form = editForm().requireView();
        // Each row holds a title, a reason, a password and the string resource the refusal toast
        // must show: a blank title, a five-character password, an all-letter password, an
        // all-digit password and one with symbols.
        Object[][] cases = {
            {" ", "Why", "abc123", R.string.enter_subject},
            {"Name", "Why", "12345", R.string.talk_application_password_invalid_01},
            {"Name", "Why", "abcdef", R.string.talk_application_password_invalid},
            {"Name", "Why", "123456", R.string.talk_application_password_invalid},
            {"Name", "Why", "ab12!@", R.string.talk_application_password_invalid_02},
        };
        for (Object[] c : cases) {
            fill(form, (String) c[0], (String) c[1], (String) c[2]);
            form.findViewById(R.id.modifyButton).performClick();
            // Only the latest toast is compared, so every case must raise a fresh one or the check
            // would pass on the previous message.
            assertEquals(form.getContext().getString((Integer) c[3]), ShadowToast.getTextOfLatestToast());
        }
        fill(form, "Name", "Why", "abc123");
        ((HashTagLayout) form.findViewById(R.id.hashTagLayout)).setHashTags(null);
        form.findViewById(R.id.modifyButton).performClick();
        assertEquals("Add at least one tag.", ShadowToast.getTextOfLatestToast());
        // No dialog has been shown at all, so every refusal above happened before the confirmation
        // step.
        assertNull(ShadowDialog.getLatestDialog());

        EditText title = form.findViewById(R.id.talkDetailTitleEditText);
        // 34 characters are typed and 30 are kept, so the trailing "0123" is dropped.
        title.setText("0123456789012345678901234567890123");
        assertEquals("012345678901234567890123456789", title.getText().toString());
        // Going past the limit shows a dialog, while none of the refusals above did.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    private static String nickname(RecyclerView list, int position) {
        // Reads the member from the adapter by position rather than from a bound row, so it works
        // without measuring or laying out the list.
        return ((LoadMoreAdapter<?>) list.getAdapter()).<Member>getItem(position).getUserNickname();
    }

    @Test
    public void theMemberListShowsAndSearchesMembers() {
        UserRepository.INSTANCE.signInWithLogin("kim.minsu", "test1234!").blockingFirst();
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Nothing here calls show, yet the dialog is asserted as showing below, so newInstance
        // with the fragment manager puts it on screen.
        TalkMemberListFragment dialog = TalkMemberListFragment.Companion.newInstance(host.getSupportFragmentManager(), "T0004");
        // Waits up to 5 s until the view exists and at least two members have loaded.
        StandIns.settle(() -> dialog.getView() != null
            && ((RecyclerView) dialog.requireView().findViewById(R.id.memberRecyclerView)).getAdapter().getItemCount() >= 2, 5000);
        RecyclerView list = dialog.requireView().findViewById(R.id.memberRecyclerView);
        assertTrue(dialog.getDialog().isShowing());
        assertEquals("minsu", nickname(list, 0));
        assertEquals("jiyoung", nickname(list, 1));

        EditText search = dialog.requireView().findViewById(R.id.memberSearchEditText);
        // The upper-case query still yields the single matching member, so the lookup does not
        // depend on letter case.
        search.setText("JIY");
        // The keyboard's search action is what runs the query here; setting the text alone is
        // followed by no assertion.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        StandIns.settle(() -> list.getAdapter().getItemCount() == 1, 5000);
        assertEquals("jiyoung", nickname(list, 0));

        search.setText("nobody");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A query matching nobody empties the list, and the empty-state text becomes visible.
        StandIns.settle(() -> list.getAdapter().getItemCount() == 0, 5000);
        assertEquals(View.VISIBLE, dialog.requireView().findViewById(R.id.memberEmptyTextView).getVisibility());
    }

    @Test
    public void aNewTalkIsAppliedForFromTheForm() {
        UserRepository.INSTANCE.signInWithLogin("kim.minsu", "test1234!").blockingFirst();
        // The hashtag extra seeds the form's tags, which is why "garden" comes first in the
        // request sent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TalkApplicationActivity.class).putExtra("extra.HASH_TAG", "garden");
        TalkApplicationActivity activity = Robolectric.buildActivity(TalkApplicationActivity.class, intent).setup().get();
        ((EditText) activity.findViewById(R.id.talkTitleEditText)).setText("Office garden");
        ((EditText) activity.findViewById(R.id.talkReasonEditText)).setText("Plants for the office.");
        ((EditText) activity.findViewById(R.id.talkPasswordEditText)).setText("leaf12");
        // Lets queued UI work run for 100 ms before the menu item is clicked.
        StandIns.settle(() -> false, 100);

        shadowOf(activity).clickMenuItem(R.id.action_talk_create);
        confirm();
        // The activity finishing marks the end of the create flow, and settle waits up to 5 s for
        // it.
        StandIns.settle(activity::isFinishing, 5000);

        assertEquals("The talk was created.", ShadowToast.getTextOfLatestToast());
        List<JsonObject> applied = StandIns.api.talkApplications();
        // The last application StandIns.api recorded is this one, and its contentId is then used
        // to read the new talk back.
        JsonObject talk = applied.get(applied.size() - 1);
        assertEquals("Office garden", talk.get("title").getAsString());
        assertEquals("garden", talk.getAsJsonArray("tags").get(0).getAsString());
        assertEquals("Office garden", TalkRepository.instance.getTalkDetail(talk.get("contentId").getAsString(), null)
            .blockingFirst().getTalkDetail().getTitle());
    }
}
