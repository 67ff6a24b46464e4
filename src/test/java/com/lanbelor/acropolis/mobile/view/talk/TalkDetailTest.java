/*
 * Covers the talk screens under Robolectric. On the main list, the gate opens joined talks and
 * asks a password for others; the gate is also built directly without auto-join.
 * TalkDetailActivity is tested for comments, replies, password change, leaving, and its buttons.
 * open signs in and starts the detail with its title loaded. row and find locate a comment row by
 * its text by scrolling through the list. comments reads the repository's first page as JSON so
 * tests can check stored fields rather than screen text.
 */
package com.lanbelor.acropolis.mobile.view.talk;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.StandInTest;
import com.lanbelor.acropolis.mobile.StandIns;
import com.lanbelor.acropolis.mobile.repository.TalkRepository;
import com.lanbelor.acropolis.mobile.repository.UserRepository;
import com.lanbelor.acropolis.mobile.view.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TalkDetailTest extends StandInTest {
    /**
     * Signs in before the activity is built, because the screen loads for the current member.
     */
    private static TalkDetailActivity open(String loginId, String password, String talkId) {
        UserRepository.INSTANCE.signInWithLogin(loginId, password).blockingFirst();
        Intent intent = TalkDetailActivity.Companion.createIntent(org.robolectric.RuntimeEnvironment.getApplication(), talkId, null);
        TalkDetailActivity activity = Robolectric.buildActivity(TalkDetailActivity.class, intent).setup().get();
        // A non-empty title marks the detail as loaded.
        StandIns.settle(() -> ((TextView) activity.findViewById(R.id.titleTextView)).length() > 0, 5000);
        return activity;
    }

    /**
     * Retries find until a row with exactly this text appears, then returns that row's holder.
     */
    private static RecyclerView.ViewHolder row(TalkDetailActivity activity, String text) {
        // A one-element array lets the lambda store the found holder, because a lambda cannot
        // assign a local variable.
        RecyclerView.ViewHolder[] found = {null};
        StandIns.settle(() -> (found[0] = find(activity, text)) != null, 5000);
        // settle can end without success, so a missing row fails here with its text named instead
        // of with a NullPointerException later.
        if (found[0] == null) throw new AssertionError("no row " + text);
        return found[0];
    }

    /**
     * Scans each adapter position and returns null when no row matches or the adapter is not set
     * yet.
     */
    private static RecyclerView.ViewHolder find(TalkDetailActivity activity, String text) {
        RecyclerView list = activity.findViewById(R.id.commentRecyclerView);
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
            // Scrolling to i and draining the looper bind the row at i, which may otherwise be off
            // screen.
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            // The holder can still be null if the row was not laid out, and such a row is skipped.
            TextView comment = holder == null ? null : holder.itemView.findViewById(R.id.contentTextView);
            // The match must be on the whole text exactly; contentEquals compares it with the
            // CharSequence the view returns.
            if (comment != null && text.contentEquals(comment.getText())) {
                return holder;
            }
        }
        return null;
    }

    /**
     * Takes page 1 of the repository's comments and turns each into a JsonObject, so fields are
     * read by their serialized names.
     */
    private static java.util.List<JsonObject> comments(String talkId) {
        return TalkRepository.instance.getTalkComments(talkId, 1).blockingFirst().getItems().stream()
            .map(c -> new com.google.gson.Gson().toJsonTree(c).getAsJsonObject()).collect(java.util.stream.Collectors.toList());
    }

    /** A joined talk opens at once; a new one asks its password, refuses a wrong one inline, then opens. */
    @Test
    public void gateOpensJoinedTalksAndAsksThePasswordOfOthers() {
        UserRepository.INSTANCE.signInWithLogin("kim.minsu", "test1234!").blockingFirst();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        com.google.android.material.tabs.TabLayout tabs = main.findViewById(R.id.mainTabLayout);
        // Selects the tab by its title, not by a fixed index.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if ("Cafe".contentEquals(tabs.getTabAt(i).getText())) tabs.getTabAt(i).select();
        }
        RecyclerView list = main.findViewById(R.id.mainRecyclerView);
        // At least three rows are needed because positions 0 and 2 are tapped.
        StandIns.settle(() -> list.getAdapter().getItemCount() > 2, 5000);

        // Row 0 is a talk the member has joined, so it opens with no password.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // peek leaves the intent queued; getNextStartedActivity then takes it, so the next check
        // sees only later intents.
        StandIns.settle(() -> shadowOf(main).peekNextStartedActivity() != null, 5000);
        assertEquals("T0001", shadowOf(main).getNextStartedActivity().getStringExtra("extra.TALK_ID"));

        list.scrollToPosition(2);
        shadowOf(Looper.getMainLooper()).idle();
        // Row 2 is a talk the member has not joined, which opens the password dialog.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        StandIns.settle(() -> main.getSupportFragmentManager().findFragmentByTag("password_confirm_dialog_fragment") != null, 5000);
        DialogFragment password = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("password_confirm_dialog_fragment");
        // Draining the looper lets the dialog fragment create its dialog before getDialog is
        // called.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = password.getDialog();
        ((EditText) dialog.findViewById(R.id.inputEditText)).setText("winter");
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // A wrong password shows the inline error and keeps the dialog open instead of closing it.
        TextView error = dialog.findViewById(R.id.errorTextView);
        StandIns.settle(() -> error.getVisibility() == View.VISIBLE, 5000);
        assertTrue(dialog.isShowing());

        ((EditText) dialog.findViewById(R.id.inputEditText)).setText("summer");
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The right password joins the talk and opens it.
        StandIns.settle(() -> shadowOf(main).peekNextStartedActivity() != null, 5000);
        assertEquals("T0003", shadowOf(main).getNextStartedActivity().getStringExtra("extra.TALK_ID"));
        // Leaving again undoes the join, so the member ends outside T0003 as before the test.
        UserRepository.INSTANCE.leaveTalk("T0003").blockingAwait();
    }

    /** Where the gate doesn't join on its own (the company list), a talk the member isn't in says so. */
    @Test
    public void gateWithoutAutoJoinSaysTheTalkWasLeft() {
        UserRepository.INSTANCE.signInWithLogin("kim.minsu", "test1234!").blockingFirst();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The anonymous listener cannot assign a local variable, so the message id goes into this
        // array. The value 0 means no message yet, since Android resource ids are never 0.
        int[] message = {0};
        // The controller is built directly, with the trailing false, rather than through a screen.
        new TalkPasswordController(new TalkViewModel(main.getApplication()), main.getSupportFragmentManager(), "T0003",
            new TalkPasswordController.EnterListener() {
                public void onStartProcessing() { }
                public void onStopProcessing() { }
                public void onEnter(String contentId, com.lanbelor.acropolis.mobile.query.SplunkParams splunk) { }
                public void showMessage(int messageId) { message[0] = messageId; }
            }, null, false).checkPasswordSaved();
        // Waits until showMessage has run.
        StandIns.settle(() -> message[0] != 0, 5000);
        // The member is not in T0003, so the message is the left-talk string rather than an opened
        // talk.
        assertEquals(R.string.talk_leaved_status, message[0]);
    }

    /** The detail shows the talk and its comments; a comment and a reply are written. */
    @Test
    public void detailShowsTheTalkAndWritesCommentsAndReplies() {
        TalkDetailActivity activity = open("kim.minsu", "test1234!", "T0004");
        // The title on screen must equal the one the repository returns for the same talk.
        assertEquals(TalkRepository.instance.getTalkDetail("T0004", null).blockingFirst().getTalkDetail().getTitle(),
            ((TextView) activity.findViewById(R.id.titleTextView)).getText().toString());
        // The count is taken before writing, so each write can be checked as exactly one new
        // comment.
        int before = comments("T0004").size();
        // The owner (kim.minsu) may change the password and edit, and can't leave.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.changePasswordImageButton).getVisibility());
        // The owner gets no leave button.
        assertEquals(View.GONE, activity.findViewById(R.id.exitTalk).getVisibility());
        // Confirms that an existing comment is shown before anything is written.
        assertNotNull(row(activity, "Which book should we read first this month?"));

        ((EditText) activity.findViewById(R.id.commentEditText)).setText("  Let us start with the one on coaching.  ");
        activity.findViewById(R.id.commentRegisterButton).performClick();
        // The write completes in the background, and the count rising by one marks it done.
        StandIns.settle(() -> comments("T0004").size() == before + 1, 5000);
        // The comment is found by prefix because the typed text had spaces around it.
        JsonObject written = comments("T0004").stream().filter(c -> c.get("comment").getAsString().startsWith("Let us")).findFirst().get();
        // The stored text is trimmed of the leading and trailing spaces that were typed.
        assertEquals("Let us start with the one on coaching.", written.get("comment").getAsString());
        // A top-level comment opens its own box, so its boxId equals its commentId.
        assertEquals(written.get("commentId"), written.get("boxId"));

        // The action on a comment row opens the reply panel for that comment.
        row(activity, "The one about short meetings, it fits our team.").itemView.findViewById(R.id.actionTextView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With the reply panel shown, the next register sends a reply rather than a new comment.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.talkReplyWriteFrameLayout).getVisibility());
        ((EditText) activity.findViewById(R.id.commentEditText)).setText("Agreed!");
        activity.findViewById(R.id.commentRegisterButton).performClick();
        // Two new comments now exist: the earlier one and the reply.
        StandIns.settle(() -> comments("T0004").size() == before + 2, 5000);
        JsonObject reply = comments("T0004").stream().filter(c -> "Agreed!".equals(c.get("comment").getAsString())).findFirst().get();
        // The reply joins the box of the comment it answers: boxId is the box's first comment, and
        // pCommentId is the comment that was tapped.
        assertEquals("TC601", reply.get("boxId").getAsString());
        assertEquals("TC602", reply.get("pCommentId").getAsString());
        // Once the reply is sent, the reply panel closes.
        StandIns.settle(() -> activity.findViewById(R.id.talkReplyWriteFrameLayout).getVisibility() == View.GONE, 5000);
    }

    /** The owner's new password must be 6 letters and digits, mixed; a valid one is saved. */
    @Test
    public void ownerChangesThePasswordWithinTheRules() {
        TalkDetailActivity activity = open("kim.minsu", "test1234!", "T0004");
        // The button adds a password dialog to the detail fragment's child fragment manager, not
        // to the activity's.
        activity.findViewById(R.id.changePasswordImageButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The detail fragment sits in R.id.container, and the dialog is looked up through it.
        Fragment detail = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        DialogFragment password = (DialogFragment) detail.getChildFragmentManager().findFragmentByTag("password_confirm_dialog_fragment");
        Dialog dialog = password.getDialog();
        // Each pair is a refused input and its expected toast. Five characters is too short, six
        // letters lacks a digit, and "!" is neither a letter nor a digit. A null toast skips the
        // toast check for "abcdef".
        for (String[] refused : new String[][]{{"abc12", "The password must be 6 characters long."}, {"abcdef", null}, {"abc12!", "Use only letters and digits in the password."}}) {
            ((EditText) dialog.findViewById(R.id.inputEditText)).setText(refused[0]);
            ((androidx.appcompat.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            if (refused[1] != null) assertEquals(refused[1], ShadowToast.getTextOfLatestToast());
            // Every refused input keeps the dialog open.
            assertTrue(dialog.isShowing());
        }
        ((EditText) dialog.findViewById(R.id.inputEditText)).setText("abc123");
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // "abc123" has six characters mixing letters and digits, so it is accepted.
        StandIns.settle(() -> "The talk's password was changed.".equals(ShadowToast.getTextOfLatestToast()), 5000);
        // The repository now accepts the new password for the talk.
        assertTrue(UserRepository.INSTANCE.checkTalkPassword("T0004", "abc123").blockingGet());
    }

    /** A member leaves the talk, and the screen closes. */
    @Test
    public void memberLeavesTheTalk() {
        // T0001 is a talk the member has joined but does not own.
        TalkDetailActivity activity = open("kim.minsu", "test1234!", "T0001");
        // A member who is not the owner sees the leave button and no change-password button.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.exitTalk).getVisibility());
        assertFalse(activity.findViewById(R.id.changePasswordImageButton).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.exitTalk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment detail = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // The leave confirmation is the first DialogFragment among the detail fragment's children.
        DialogFragment leave = (DialogFragment) detail.getChildFragmentManager().getFragments().stream()
            .filter(f -> f instanceof DialogFragment).findFirst().get();
        leave.getDialog().findViewById(R.id.confirmButton).performClick();
        // settle reports whether the condition held, so the test fails if the screen never
        // finishes.
        assertTrue(StandIns.settle(activity::isFinishing, 5000));
        // After leaving, the repository's checkTalkFirst for T0001 answers false.
        assertFalse(UserRepository.INSTANCE.checkTalkFirst("T0001").blockingGet());
    }
    /** The comment ranking, the folder, the member list and the edit panel open from the detail's buttons; back closes the edit panel first. */
    @Test
    public void detailButtonsOpenRankingFolderMembersAndTheEditPanel() {
        TalkDetailActivity activity = open("kim.minsu", "test1234!", "T0004");
        activity.findViewById(R.id.rankingButton).performClick();
        // getNextStartedActivity removes the intent it returns, so the folder check below sees the
        // folder intent, not this one.
        Intent ranking = shadowOf(activity).getNextStartedActivity();
        assertEquals(TalkCommentRankingActivity.class.getName(), ranking.getComponent().getClassName());
        assertEquals("T0004", ranking.getStringExtra("extra.TALK_ID"));
        activity.findViewById(R.id.folderButton).performClick();
        assertEquals(TalkFolderActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The member list opens as a child fragment of the detail fragment.
        activity.findViewById(R.id.showMembersImageButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment detail = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(detail.getChildFragmentManager().getFragments().stream().anyMatch(f -> f instanceof com.lanbelor.acropolis.mobile.view.talk.fragment.TalkMemberListFragment));

        // The edit panel opens in place, inside detailEditFrameLayout.
        activity.findViewById(R.id.talkDetailEditButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.detailEditFrameLayout).getVisibility());
        // Back first hides the open edit panel instead of closing the screen.
        activity.onBackPressed();
        assertEquals(View.GONE, activity.findViewById(R.id.detailEditFrameLayout).getVisibility());
        assertFalse(activity.isFinishing());
    }
}
