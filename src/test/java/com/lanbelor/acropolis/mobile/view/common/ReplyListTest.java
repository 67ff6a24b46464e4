/*
 * Launches ReplyListActivity with intents built by open() and checks what the list shows and what
 * its actions do. The class_type, content_id, comment_id and standalone extras choose the thread;
 * with standalone set, the screen has no write box. The first test walks knowledge comment C0101
 * through listing, liking and deleting a reply, then writes a reply under C0104. The second opens
 * a talk's list and follows the move-to-posts menu action, once for a talk the member belongs to
 * and once for one they do not.
 */
package com.lanbelor.acropolis.mobile.view.common;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.StandInTest;
import com.lanbelor.acropolis.mobile.StandIns;
import com.lanbelor.acropolis.mobile.model.data.AcroContent;
import com.lanbelor.acropolis.mobile.model.data.Comment;
import com.lanbelor.acropolis.mobile.model.data.ContentType;
import com.lanbelor.acropolis.mobile.repository.UserRepository;
import com.lanbelor.acropolis.mobile.view.common.comment.CommentAdapter;
import com.lanbelor.acropolis.mobile.view.common.comment.ReplyListActivity;
import com.lanbelor.acropolis.mobile.view.talk.TalkDetailActivity;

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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The reply list of a comment, writing a reply, and its way into a talk. */
@RunWith(RobolectricTestRunner.class)
public class ReplyListTest extends StandInTest {
    /**
     * The extra keys must match the ones the activity reads. setup() runs the activity to resumed,
     * so its fragments and list exist when this returns.
     */
    private static ReplyListActivity open(AcroContent.ClassType type, String contentId, String commentId, boolean standalone) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReplyListActivity.class)
            .putExtra("class_type", type).putExtra("content_id", contentId)
            .putExtra("comment_id", commentId).putExtra("standalone", standalone);
        return Robolectric.buildActivity(ReplyListActivity.class, intent).setup().get();
    }

    private static RecyclerView list(ReplyListActivity activity) {
        return activity.findViewById(R.id.replyRecyclerView);
    }

    /**
     * Reads the model object from the CommentAdapter, not from the views, so it works for rows
     * that are not bound.
     */
    private static Comment item(ReplyListActivity activity, int position) {
        return ((CommentAdapter) list(activity).getAdapter()).getItem(position);
    }

    /**
     * Scrolling and then idling the main looper lets RecyclerView bind the holder; without the
     * idle, findViewHolderForAdapterPosition can return null for a row that is off screen.
     */
    private static View row(ReplyListActivity activity, int position, int id) {
        list(activity).scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list(activity).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void repliesAreListedWrittenLikedAndDeleted() {
        UserRepository.INSTANCE.signInWithLogin("kim.minsu", "test1234!").blockingFirst();
        ReplyListActivity thread = open(AcroContent.ClassType.Knowledge, "K0001", "C0101", false);
        // Three rows: the comment and its two replies, in the order C0101 C0201 C0202.
        StandIns.settle(() -> list(thread).getAdapter().getItemCount() == 3, 5000);
        assertEquals("C0101 C0201 C0202", item(thread, 0).getCommentId() + " " + item(thread, 1).getCommentId()
            + " " + item(thread, 2).getCommentId());
        assertEquals(ContentType.REPLY, item(thread, 1).getContentType());

        // Like another member's reply.
        row(thread, 1, R.id.goodButton).performClick();
        StandIns.settle(() -> item(thread, 1).isGood(), 5000);
        assertEquals(1, item(thread, 1).getGoodCount());

        // Delete one's own reply: the more sheet, then the confirmation.
        row(thread, 2, R.id.moreImageButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment replies = thread.getSupportFragmentManager().findFragmentById(R.id.container);
        replies.getChildFragmentManager().findFragmentByTag("commentMore").requireView()
            .findViewById(R.id.deleteCommentButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // button1 is the confirmation dialog's positive button. Deletion is soft, so the row stays
        // and only isUse turns false.
        ShadowAlertDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        StandIns.settle(() -> !item(thread, 2).isUse(), 5000);
        assertFalse(item(thread, 2).isUse());

        // Write a reply: under 30 characters it is refused, then it lands at the end of the thread.
        ReplyListActivity other = open(AcroContent.ClassType.Knowledge, "K0001", "C0104", false);
        StandIns.settle(() -> list(other).getAdapter().getItemCount() == 1, 5000);
        Fragment write = other.getSupportFragmentManager().findFragmentById(R.id.container)
            .getChildFragmentManager().findFragmentById(R.id.commentWriteFragment);
        EditText text = write.requireView().findViewById(R.id.commentEditText);
        text.setText("Thanks, I will try it!");
        write.requireView().findViewById(R.id.commentRegisterButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(write.getParentFragment().getChildFragmentManager().findFragmentByTag("comment_limit"));
        String reply = "Here is ours: open, numbers, today's plan, one action for each.";
        text.setText(reply);
        write.requireView().findViewById(R.id.commentRegisterButton).performClick();
        // The accepted reply becomes row 1 of 2, with C0104 as its refId.
        StandIns.settle(() -> list(other).getAdapter().getItemCount() == 2, 5000);
        assertEquals(reply, item(other, 1).getComment());
        assertEquals("C0104", item(other, 1).getRefId());
    }

    @Test
    public void aTalkCommentsListGoesToItsTalkThroughTheGate() {
        UserRepository.INSTANCE.signInWithLogin("kim.minsu", "test1234!").blockingFirst();
        // Talk T0001 with comment TC101 in standalone mode: at least 6 rows, the comment first and
        // TC102, a reply, next.
        ReplyListActivity box = open(AcroContent.ClassType.Talk, "T0001", "TC101", true);
        StandIns.settle(() -> list(box).getAdapter().getItemCount() >= 6, 5000);
        assertEquals(ContentType.COMMENT, item(box, 0).getContentType());
        assertEquals("TC102", item(box, 1).getCommentId());
        assertEquals(ContentType.REPLY, item(box, 1).getContentType());
        // The standalone list is read-only: its write box leaves with the writer it removes.
        assertNull(box.findViewById(R.id.commentEditText));
        // clickMenuItem returns true only when the menu handled the item. The intent then opens
        // TalkDetailActivity with extra.TALK_ID T0001.
        assertTrue(shadowOf(box).clickMenuItem(R.id.action_move_posts));
        StandIns.settle(() -> shadowOf(box).peekNextStartedActivity() != null, 5000);
        Intent talk = shadowOf(box).getNextStartedActivity();
        assertEquals(TalkDetailActivity.class.getName(), talk.getComponent().getClassName());
        assertEquals("T0001", talk.getStringExtra("extra.TALK_ID"));

        // The list of a talk the member is not in (T0003) does not let them in: no password dialog.
        ReplyListActivity outsider = open(AcroContent.ClassType.Talk, "T0003", "TC101", true);
        shadowOf(outsider).clickMenuItem(R.id.action_move_posts);
        String left = RuntimeEnvironment.getApplication().getString(R.string.talk_leaved_status);
        StandIns.settle(() -> left.equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertEquals(left, ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(outsider).getNextStartedActivity());
    }
}
