/*
 * Tests the comment building blocks, each hosted in a bare activity under Robolectric: the report
 * dialog, the more sheet, the hashtag layout, the comment writer and the comment adapter. Each
 * test attaches one piece and drives it with clicks and text changes. It then checks one of three
 * things: the piece's views, the intent the activity started, or the claim recorded by
 * StandIns.api. The nested Host and Writer fragments implement the pieces' listener interfaces and
 * keep the callback arguments in fields, so the tests can assert on what was passed.
 */
package com.lanbelor.acropolis.mobile.view.common;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.StandInTest;
import com.lanbelor.acropolis.mobile.StandIns;
import com.lanbelor.acropolis.mobile.model.data.AcroContent;
import com.lanbelor.acropolis.mobile.model.data.Comment;
import com.lanbelor.acropolis.mobile.model.data.ContentType;
import com.lanbelor.acropolis.mobile.repository.UserRepository;
import com.lanbelor.acropolis.mobile.view.common.comment.CommentAdapter;
import com.lanbelor.acropolis.mobile.view.common.dialog.CommentMoreBottomSheetDialogFragment;
import com.lanbelor.acropolis.mobile.view.common.dialog.ReportDialogFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class CommentPiecesTest extends StandInTest {
    /**
     * setup() takes the activity through create, start and resume, so fragments can be committed
     * to its manager and shown at once.
     */
    private static AppCompatActivity host() {
        return Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @Test
    public void aReportNeedsAReasonAndReachesTheServer() {
        // Signing in matters: the claim must carry the signed-in member's id, asserted as U0001
        // below, while the U0002 passed to show is the member being reported.
        UserRepository.INSTANCE.signInWithLogin("kim.minsu", "test1234!").blockingFirst();
        AppCompatActivity activity = host();
        ReportDialogFragment.Companion.show(activity.getSupportFragmentManager(), AcroContent.ClassType.Knowledge,
            ContentType.COMMENT, "C0102", "U0002");
        // The condition never holds, so this call is used only as a short wait before the dialog
        // is looked up by its "report" tag.
        StandIns.settle(() -> false, 200);
        ReportDialogFragment report = (ReportDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("report");
        AlertDialog dialog = (AlertDialog) report.getDialog();
        View ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        EditText reason = dialog.findViewById(R.id.reportEditText);
        // The positive button starts disabled and stays disabled for "   ", so the reason is
        // judged after trimming; whitespace alone counts as empty.
        assertFalse(ok.isEnabled());
        reason.setText("   ");
        assertFalse(ok.isEnabled());
        reason.setText("Advertising a shop");
        assertTrue(ok.isEnabled());

        // Counting first lets the new claim be read at index before, whatever claims earlier tests
        // left in the list.
        int before = StandIns.api.claims().size();
        ok.performClick();
        // Waiting on both conditions keeps the claim from being read before the request lands, and
        // isAdded from being checked before the dialog goes away.
        StandIns.settle(() -> StandIns.api.claims().size() > before && !report.isAdded(), 5000);
        JsonObject claim = StandIns.api.claims().get(before);
        // claimNotes, brdId and userid are the JSON keys of the request body as StandIns.api
        // received it.
        assertEquals("Advertising a shop", claim.get("claimNotes").getAsString());
        assertEquals("C0102", claim.get("brdId").getAsString());
        assertEquals("U0001", claim.get("userid").getAsString());
        assertFalse(report.isAdded());
    }

    /**
     * Only onReport records anything, as "commentId/targetUserId", so a single string check covers
     * both arguments.
     */
    public static class Host extends Fragment implements CommentMoreBottomSheetDialogFragment.Listener {
        String reported;

        @Override
        public void onReport(String commentId, boolean replyMode, String targetUserId) {
            reported = commentId + "/" + targetUserId;
        }

        @Override
        public void onModify(String commentId, boolean replyMode) {
        }

        @Override
        public void onDelete(String commentId, boolean replyMode) {
        }
    }

    @Test
    public void theMoreSheetOffersReportOnOthersAndEditOnOwnComments() {
        AppCompatActivity activity = host();
        Host fragment = new Host();
        // commitNow attaches the host at once, so its child manager can take the sheet in the very
        // next call.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "host").commitNow();

        // Passing the fragment makes it the sheet's parent, so the sheet is found through the
        // child manager and reports back to this Host; for a comment by U0002 the modify button is
        // hidden.
        CommentMoreBottomSheetDialogFragment.Companion.show(fragment, "C0102", false, "U0002", 4);
        StandIns.settle(() -> false, 200);
        View sheet = fragment.getChildFragmentManager().findFragmentByTag("commentMore").requireView();
        assertEquals(View.GONE, sheet.findViewById(R.id.modifyCommentButton).getVisibility());
        sheet.findViewById(R.id.reportCommentButton).performClick();
        assertEquals("C0102/U0002", fragment.reported);

        // The sheet is shown again for a comment by U0001 under the same tag, and the buttons
        // flip: modify and delete are visible, report is gone.
        CommentMoreBottomSheetDialogFragment.Companion.show(fragment, "C0101", false, "U0001", 2);
        StandIns.settle(() -> false, 200);
        View own = fragment.getChildFragmentManager().findFragmentByTag("commentMore").requireView();
        assertEquals(View.VISIBLE, own.findViewById(R.id.modifyCommentButton).getVisibility());
        assertEquals(View.VISIBLE, own.findViewById(R.id.deleteCommentButton).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.reportCommentButton).getVisibility());
    }

    @Test
    public void aHashTagTapOpensSearchWithThatTag() {
        AppCompatActivity activity = host();
        com.lanbelor.acropolis.mobile.view.common.hashtag.HashTagLayout tags =
            new com.lanbelor.acropolis.mobile.view.common.hashtag.HashTagLayout(activity, null);
        activity.setContentView(tags);
        // The last child of the layout is taken to be the "store" tag. Its click must start
        // SearchActivity with that tag in the "extra.search.QUERY" extra.
        tags.setHashTags(java.util.Arrays.asList("meeting", "store"));
        tags.getChildAt(tags.getChildCount() - 1).performClick();
        // Robolectric records the started intent instead of launching the activity, so the test
        // can inspect it.
        android.content.Intent search = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(com.lanbelor.acropolis.mobile.view.search.SearchActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("store", search.getStringExtra("extra.search.QUERY"));
    }

    /**
     * The FrameLayout carries R.id.container so a CommentWriteFragment can be added inside it as a
     * child; onWriteComment keeps the text and photo it receives.
     */
    public static class Writer extends Fragment implements com.lanbelor.acropolis.mobile.view.common.comment.CommentWriteFragment.Listener {
        String written;
        android.net.Uri photo;

        @Override
        public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle state) {
            android.widget.FrameLayout root = new android.widget.FrameLayout(inflater.getContext());
            root.setId(R.id.container);
            return root;
        }

        @Override
        public void onWriteComment(String comment, android.net.Uri imageUri) {
            written = comment;
            photo = imageUri;
        }

        @Override
        public void onEditComment(String text, android.net.Uri imageUri) {
        }
    }

    @Test
    public void theWriterPostsNonBlankTextAndPicksAPhoto() {
        AppCompatActivity activity = host();
        Writer host = new Writer();
        // Adding the host to android.R.id.content gives it a view; the writer then goes into the
        // host's child manager, which makes Writer its parent fragment.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, host).commitNow();
        com.lanbelor.acropolis.mobile.view.common.comment.CommentWriteFragment writer =
            new com.lanbelor.acropolis.mobile.view.common.comment.CommentWriteFragment();
        host.getChildFragmentManager().beginTransaction().add(R.id.container, writer).commitNow();
        View post = writer.requireView().findViewById(R.id.commentRegisterButton);
        EditText text = writer.requireView().findViewById(R.id.commentEditText);
        // Whitespace-only text disables posting. The 10-character "Short note" then reaches the
        // listener directly, so the writer itself applies no 30-character minimum.
        text.setText("   ");
        assertFalse(post.isEnabled());
        text.setText("Short note");
        assertTrue(post.isEnabled());
        post.performClick();
        assertEquals("Short note", host.written);

        // The write flow offers one attach button; its sheet's first choice opens the gallery.
        writer.requireView().findViewById(R.id.attachImageButton).performClick();
        StandIns.settle(() -> false, 200);
        // The sheet has no tag to look up, so the loop scans the host's child fragments by class
        // and keeps the last match.
        Fragment sheet = null;
        for (Fragment f : host.getChildFragmentManager().getFragments()) {
            if (f instanceof com.lanbelor.acropolis.mobile.view.common.dialog.ChoiceBottomSheetDialogFragment) {
                sheet = f;
            }
        }
        ((android.view.ViewGroup) sheet.requireView()).getChildAt(0).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult pick =
            org.robolectric.Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(android.content.Intent.ACTION_OPEN_DOCUMENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
    }

    /** Edits and deletions of replies made elsewhere reach lists that do not hold them. */
    @Test
    public void theCommentListIgnoresIdsItDoesNotHold() {
        // The adapter is built with null and false arguments and gets no views, so only its
        // in-memory list is exercised.
        Comment comment = new Comment();
        comment.setCommentId("C0101");
        comment.setComment("First");
        CommentAdapter adapter = new CommentAdapter(null, null, false, false);
        adapter.addItems(Collections.singletonList(comment));

        Comment edit = new Comment();
        edit.setCommentId("R0999");
        edit.setComment("Changed");
        adapter.updateComment(edit);
        // Neither the update nor the removal for the unknown R0999 may touch C0101, which must
        // keep its text and its isUse flag.
        adapter.removeComment("R0999");
        assertEquals("First", comment.getComment());
        assertTrue(comment.isUse());

        // Removal is soft: the held comment stays in place with isUse turned false.
        adapter.removeComment("C0101");
        assertFalse(comment.isUse());
    }
}
