/*
 * Drives the comment panel under a knowledge video in one long test inside
 * KnowledgeDetailActivity. panel() reaches it through the detail fragment's child manager at
 * knowledgeBottomFrameLayout, and the test waits until that fragment is a VideoPlayerFragment with
 * at least 10 rows. On one adapter the test checks paging and newest-first order, a like, the
 * most-liked sort, the 30-character limit, a photo comment and the reply button's intent. It ends
 * by writing a reply in a separately launched ReplyListActivity for a comment outside the panel's
 * page, and checks that the page is unchanged and nothing was thrown.
 */
package com.lanbelor.acropolis.mobile.view.common.video;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.StandInTest;
import com.lanbelor.acropolis.mobile.StandIns;
import com.lanbelor.acropolis.mobile.model.data.AcroContent;
import com.lanbelor.acropolis.mobile.model.data.Comment;
import com.lanbelor.acropolis.mobile.model.data.Knowledge;
import com.lanbelor.acropolis.mobile.repository.UserRepository;
import com.lanbelor.acropolis.mobile.view.common.AttachmentPicker;
import com.lanbelor.acropolis.mobile.view.common.comment.CommentAdapter;
import com.lanbelor.acropolis.mobile.view.common.comment.ReplyListActivity;
import com.lanbelor.acropolis.mobile.view.knowledge.KnowledgeDetailActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The knowledge video's comment panel: its comments, writing one (text and photo), liking one, the way into the replies, and a reply written elsewhere. */
@RunWith(RobolectricTestRunner.class)
public class KnowledgeCommentPanelTest extends StandInTest {
    /**
     * The panel is two managers deep: the detail fragment in R.id.content, then its child in
     * knowledgeBottomFrameLayout.
     */
    private static Fragment panel(KnowledgeDetailActivity activity) {
        Fragment detail = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        return detail.getChildFragmentManager().findFragmentById(R.id.knowledgeBottomFrameLayout);
    }

    private static Comment item(CommentAdapter adapter, int position) {
        return adapter.getItem(position);
    }

    /**
     * Counts comments only, leaving out the trailing load-more row: 11 rows with a next page gives
     * 10.
     */
    private static int size(CommentAdapter adapter) {
        return adapter.getItemCount() - (adapter.hasNextPage() ? 1 : 0);
    }

    /**
     * Scroll, then idle, so the row's holder is bound before it is looked up.
     */
    private static View row(RecyclerView list, int position, int id) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theVideosPanelListsSortsPagesWritesLikesAndOpensReplies() throws Exception {
        UserRepository.INSTANCE.signInWithLogin("kim.minsu", "test1234!").blockingFirst();
        // Robolectric's media player needs registered info for each source; each of the three
        // video sources is given 300000 ms and no preparation delay.
        for (int n = 1; n <= 3; n++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://api.wecandeo.com/video?k=wck0001-" + n),
                new ShadowMediaPlayer.MediaInfo(300000, 0));
        }
        // The Knowledge object carries only contentId, so the activity must load everything else
        // for K0001 itself.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KnowledgeDetailActivity.class)
            .putExtra("knowledge", new Gson().fromJson("{\"contentId\": \"K0001\"}", Knowledge.class));
        KnowledgeDetailActivity activity = Robolectric.buildActivity(KnowledgeDetailActivity.class, intent).setup().get();
        assertTrue(StandIns.settle(() -> panel(activity) instanceof VideoPlayerFragment && panel(activity).getView() != null
            && ((RecyclerView) panel(activity).requireView().findViewById(R.id.replyRecyclerView)).getAdapter().getItemCount() >= 10, 8000));
        Fragment panel = panel(activity);
        RecyclerView list = panel.requireView().findViewById(R.id.replyRecyclerView);
        CommentAdapter adapter = (CommentAdapter) list.getAdapter();
        TextView count = panel.requireView().findViewById(R.id.replyCountTextView);
        TextView sort = panel.requireView().findViewById(R.id.commentSortTextView);
        assertEquals("Newest", sort.getText().toString());

        // Ten to a page, newest first; the next page joins the rest of the count.
        int total = Integer.parseInt(count.getText().toString().replace(",", ""));
        assertTrue(total >= 12);
        adapter.requestNextPage();
        // After one more page every comment is held, and the check below confirms that each is
        // dated no later than the one before it.
        assertTrue(StandIns.settle(() -> size(adapter) == total, 5000));
        for (int i = 1; i < total; i++) {
            assertTrue(!item(adapter, i).getCreateDate().after(item(adapter, i - 1).getCreateDate()));
        }

        // Like another member's comment: the row turns liked once the server took it.
        int other = 0;
        while (item(adapter, other).isSelf() || item(adapter, other).isGood()) other++;
        Comment liked = item(adapter, other);
        int likes = liked.getGoodCount();
        row(list, other, R.id.goodButton).performClick();
        assertTrue(StandIns.settle(liked::isGood, 5000));
        assertEquals(likes + 1, liked.getGoodCount());

        // Most liked first: the sort sheet reloads page 1 in that order.
        sort.performClick();
        idle();
        Fragment sheet = panel.getParentFragmentManager().findFragmentByTag("comment_sort");
        ((ViewGroup) sheet.requireView()).getChildAt(2).performClick();
        assertTrue(StandIns.settle(() -> "Most liked".equals(sort.getText().toString()) && size(adapter) == 10
            && item(adapter, 0).getGoodCount() >= 1, 5000));
        for (int i = 1; i < 10; i++) {
            assertTrue(item(adapter, i).getGoodCount() <= item(adapter, i - 1).getGoodCount());
        }

        // Writing: under 30 characters without a photo is refused; a longer one leads the newest page.
        Fragment write = panel.getChildFragmentManager().findFragmentById(R.id.commentWriteFragment);
        EditText text = write.requireView().findViewById(R.id.commentEditText);
        // "Short note" is 10 characters with no photo, under 30, so the panel shows
        // "comment_limit" instead of posting.
        text.setText("Short note");
        write.requireView().findViewById(R.id.commentRegisterButton).performClick();
        idle();
        assertNotNull(panel.getChildFragmentManager().findFragmentByTag("comment_limit"));
        String comment = "The part on pacing helped our team plan the next sprint review.";
        text.setText(comment);
        // The accepted comment heads the list, the sort returns to Newest and the count rises to
        // total + 1.
        write.requireView().findViewById(R.id.commentRegisterButton).performClick();
        assertTrue(StandIns.settle(() -> size(adapter) > 0 && comment.equals(item(adapter, 0).getComment()), 5000));
        assertEquals("Newest", sort.getText().toString());
        assertEquals(total + 1, Integer.parseInt(count.getText().toString().replace(",", "")));

        // A photo lets a short comment through; its row shows the uploaded picture.
        File photo = new File(activity.getCacheDir(), "board.png");
        Files.copy(getClass().getResourceAsStream("/media/intro.png"), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        ((AttachmentPicker.Listener) write).onFilesSelected(Collections.singletonList(Uri.fromFile(photo)), false);
        assertTrue(StandIns.settle(() -> write.requireView().findViewById(R.id.attachedImageLayout).getVisibility() == View.VISIBLE, 5000));
        text.setText("Our board");
        // With a photo attached, the 9-character "Our board" is accepted.
        write.requireView().findViewById(R.id.commentRegisterButton).performClick();
        assertTrue(StandIns.settle(() -> size(adapter) > 0 && "Our board".equals(item(adapter, 0).getComment()), 5000));
        // The scale type changes only once the picture itself (not the placeholder) is in.
        assertTrue(StandIns.settle(() -> ((ImageView) row(list, 0, R.id.commentImageView)).getScaleType() == ImageView.ScaleType.FIT_XY, 5000));

        // A row's reply button opens the comment's thread.
        row(list, 1, R.id.replyButton).performClick();
        Intent replies = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReplyListActivity.class.getName(), replies.getComponent().getClassName());
        assertEquals(AcroContent.ClassType.Knowledge, replies.getSerializableExtra("class_type"));
        assertEquals("K0001", replies.getStringExtra("content_id"));
        assertEquals(item(adapter, 1).getCommentId(), replies.getStringExtra("comment_id"));

        // A reply written in the thread of a comment that this page does not hold (C0101, the
        // oldest, reached from another screen) leaves the panel's page as it is, and the app runs on.
        assertEquals(10, size(adapter));
        // The handler collects whatever reaches this thread's uncaught-exception handler while the
        // reply is written; finally sets it back to null so later tests are unaffected.
        List<Throwable> crashes = new ArrayList<>();
        Thread.currentThread().setUncaughtExceptionHandler((mainThread, e) -> crashes.add(e));
        try {
            // The reply list reuses the reply intent but swaps in C0101, whose thread has 3 rows
            // and grows to 4 once the reply is posted.
            ReplyListActivity thread = Robolectric.buildActivity(ReplyListActivity.class,
                new Intent(replies).putExtra("comment_id", "C0101")).setup().get();
            RecyclerView threadList = thread.findViewById(R.id.replyRecyclerView);
            assertTrue(StandIns.settle(() -> threadList.getAdapter().getItemCount() == 3, 5000));
            Fragment replyWrite = thread.getSupportFragmentManager().findFragmentById(R.id.container)
                .getChildFragmentManager().findFragmentById(R.id.commentWriteFragment);
            ((EditText) replyWrite.requireView().findViewById(R.id.commentEditText))
                .setText("Here is ours: open, numbers, today's plan, one action for each.");
            replyWrite.requireView().findViewById(R.id.commentRegisterButton).performClick();
            assertTrue(StandIns.settle(() -> threadList.getAdapter().getItemCount() == 4, 5000));
            idle();
        } finally {
            Thread.currentThread().setUncaughtExceptionHandler(null);
        }
        // No exceptions were collected, and the panel still holds its 10 comments.
        assertEquals(Collections.emptyList(), crashes);
        assertEquals(10, size(adapter));
    }
}
