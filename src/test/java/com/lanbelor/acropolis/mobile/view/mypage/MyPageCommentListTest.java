/*
 * Drives the signed-in member's comment list screen under Robolectric, from the member page's
 * entry through to a reply box, and checks that a long list pages. Before each test a blocking
 * sign-in runs so that the repositories and screens see a logged-in member. serverPage reads a
 * page of the member's comments straight from UserRepository to get the expected counts. openList
 * builds the list activity from an intent, waits until its adapter holds the expected number of
 * rows and lays the RecyclerView out so that row holders exist to click. The paging test adds
 * comments until a second page exists and deletes them again in a finally block.
 */
package com.lanbelor.acropolis.mobile.view.mypage;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.StandInTest;
import com.lanbelor.acropolis.mobile.StandIns;
import com.lanbelor.acropolis.mobile.model.data.AcroContent;
import com.lanbelor.acropolis.mobile.model.data.Comment;
import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.model.data.MyPage;
import com.lanbelor.acropolis.mobile.query.SplunkParams;
import com.lanbelor.acropolis.mobile.repository.KnowledgeRepository;
import com.lanbelor.acropolis.mobile.repository.UserRepository;
import com.lanbelor.acropolis.mobile.view.common.comment.CommentAdapter;
import com.lanbelor.acropolis.mobile.view.common.comment.ReplyListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My page's "All comments" lists the member's comments, pages, and a row opens its replies. */
@RunWith(RobolectricTestRunner.class)
public class MyPageCommentListTest extends StandInTest {
    @Before
    public void signIn() {
        // blockingFirst holds the test until sign-in completes, so every repository call after it
        // runs as this member.
        UserRepository.INSTANCE.signInWithLogin("kim.minsu", "test1234!").blockingFirst();
    }

    private static ListResult<MyPage.Comment> serverPage(int page) {
        // Reads the comments of user "U0001" synchronously; pages count from 1, as callers pass 1
        // and 2.
        return UserRepository.INSTANCE.getMyComments("U0001", page).blockingFirst();
    }

    private static MyPageCommentListActivity openList(Intent intent, int rows) {
        MyPageCommentListActivity activity = Robolectric.buildActivity(MyPageCommentListActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.commentRecyclerView);
        // Rows arrive after the activity is set up, so the helper waits on the row count and then
        // asserts it, which fails the test if the count never matched.
        StandIns.settle(() -> list.getAdapter().getItemCount() == rows, 5000);
        assertEquals(rows, list.getAdapter().getItemCount());
        // RecyclerView creates view holders only during layout; without this measure and layout,
        // findViewHolderForAdapterPosition returns null. Rows outside the 1000 by 2000 area still
        // get no holder, which is why callers scroll first.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return activity;
    }

    @Test
    public void moreCommentsOpensTheListAndATalkCommentOpensItsBox() {
        MyPageActivity page = Robolectric.buildActivity(MyPageActivity.class,
            MyPageActivity.companion.createDefaultIntent(RuntimeEnvironment.getApplication())).setup().get();
        page.findViewById(R.id.commentMoreButton).performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(MyPageCommentListActivity.class.getName(), intent.getComponent().getClassName());
        // The own page starts the list with no user id extra, and the list then shows the
        // signed-in member's comments.
        assertNull(intent.getStringExtra("extra.USER_ID"));

        // The screen's first load should match the server's first page, so that page's size is the
        // expected row count.
        MyPageCommentListActivity comments = openList(intent, serverPage(1).getItems().size());
        assertEquals("My comments", ((TextView) comments.findViewById(R.id.centerTitleTextView)).getText().toString());
        RecyclerView list = comments.findViewById(R.id.commentRecyclerView);
        List<MyPage.Comment> items = MyPageCommentAdapter.getItemList((MyPageCommentAdapter) list.getAdapter());
        // Walks the adapter items until it finds comment TC102; if that comment is missing,
        // items.get runs past the end and the test fails with an exception.
        int position = 0;
        while (!"TC102".equals(items.get(position).getCommentId())) {
            position++;
        }
        list.scrollToPosition(position);
        // Idling the main looper runs the layout pass after the scroll, so a holder exists at that
        // position before the click.
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Intent replies = shadowOf(comments).getNextStartedActivity();
        assertEquals(ReplyListActivity.class.getName(), replies.getComponent().getClassName());
        assertEquals(AcroContent.ClassType.Talk, replies.getSerializableExtra("class_type"));
        assertEquals("T0001", replies.getStringExtra("content_id"));
        // A reply opens on the comment it answers, the head of its box.
        assertEquals("TC101", replies.getStringExtra("comment_id"));
        // The reply screen is opened as a standalone screen, and it also receives a parcelable
        // parameters object built from "11".
        assertTrue(replies.getBooleanExtra("standalone", false));
        assertEquals(new SplunkParams("11"), replies.getParcelableExtra("splunk"));

        ReplyListActivity box = Robolectric.buildActivity(ReplyListActivity.class, replies).setup().get();
        RecyclerView replyList = box.findViewById(R.id.replyRecyclerView);
        // More than one row means the replies have loaded; row 0 holds the head comment, TC101,
        // rather than TC102, the comment that was tapped.
        StandIns.settle(() -> replyList.getAdapter().getItemCount() > 1, 5000);
        assertEquals("TC101", ((CommentAdapter) replyList.getAdapter()).<Comment>getItem(0).getCommentId());
    }

    @Test
    public void aLongListPages() {
        // Twelve or more comments make two pages of ten; the added ones are deleted again.
        while (serverPage(1).getPaging().getCount() < 12) {
            // Each added comment on K0012 is awaited before the loop reads the count again, so it
            // stops at the first total of 12 or more.
            KnowledgeRepository.INSTANCE.addComment("K0012", "Paging note", null).blockingAwait();
        }
        // Later assertions compare against this total, read after the additions.
        int count = serverPage(1).getPaging().getCount();
        try {
            // The first page shows ten comments plus the load-more row, so the list settles at 11
            // rows.
            RecyclerView list = openList(MyPageCommentListActivity.companion.createIntent(RuntimeEnvironment.getApplication(), null), 11)
                .findViewById(R.id.commentRecyclerView);
            // Scrolling to row 10, the load-more row, binds it and brings in the next page. With
            // 12 comments the list then holds 10 + 2 = 12 rows, and no load-more row is left.
            list.scrollToPosition(10);
            shadowOf(Looper.getMainLooper()).idle();
            StandIns.settle(() -> list.getAdapter().getItemCount() == count, 5000);
            assertEquals(count, list.getAdapter().getItemCount());
        } finally {
            // Runs even when an assertion fails. Page 2 is cleared before page 1 because deleting
            // from page 1 first would move page 2's comments forward onto page 1, after page 1 had
            // already been read.
            for (int page = 2; page > 0; page--) {
                for (MyPage.Comment comment : serverPage(page).getItems()) {
                    if ("K0012".equals(comment.getContentId())) {
                        KnowledgeRepository.INSTANCE.removeComment(comment.getCommentId()).blockingAwait();
                    }
                }
            }
        }
    }
}
