/*
 * Robolectric tests for a talk's comment ranking screen and its folder screen. open starts the
 * activity and waits until the adapter holds the expected row count. It then measures and lays the
 * list out in a 1000 by 20000 box, so findViewHolderForAdapterPosition returns bound holders. row
 * and attachment reach into those holders, and attachment also lays out each row's nested list.
 * The tests tap likes, profiles and attachments, then check the views, the started intents,
 * TalkRepository or the DownloadManager queue.
 */
package com.lanbelor.acropolis.mobile.view.talk;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.StandInTest;
import com.lanbelor.acropolis.mobile.StandIns;
import com.lanbelor.acropolis.mobile.model.data.Comment;
import com.lanbelor.acropolis.mobile.model.data.ContentType;
import com.lanbelor.acropolis.mobile.model.data.Talk;
import com.lanbelor.acropolis.mobile.repository.TalkRepository;
import com.lanbelor.acropolis.mobile.repository.UserRepository;
import com.lanbelor.acropolis.mobile.view.common.LoadMoreAdapter;
import com.lanbelor.acropolis.mobile.view.talk.fragment.TalkFolderFragment;
import com.lanbelor.acropolis.mobile.view.viewer.ContentViewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class TalkRankingAndFolderTest extends StandInTest {
    /**
     * JUnit creates a new temporary folder for each test and deletes it afterwards; the folder
     * test writes its attached file there.
     */
    @Rule
    public TemporaryFolder files = new TemporaryFolder();

    private static <A extends AppCompatActivity> RecyclerView open(Class<A> screen, Intent intent, int listId, int rows) {
        A activity = Robolectric.buildActivity(screen, intent).setup().get();
        RecyclerView list = activity.findViewById(listId);
        // The count is the adapter's, so a load-more row counts as a row too, as with the 16 in
        // the paging test.
        StandIns.settle(() -> list.getAdapter().getItemCount() == rows, 5000);
        // Without a measure and layout pass no view holder is bound, and row would dereference
        // null.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 20000);
        return list;
    }

    private static Talk.Comment item(RecyclerView list, int position) {
        // The type parameter of getItem is inferred from the return type, Talk.Comment here, so a
        // wrong position type fails only at run time.
        return ((LoadMoreAdapter<?>) list.getAdapter()).getItem(position);
    }

    private static View row(RecyclerView list, int position, int viewId) {
        // Works only for positions that are laid out; callers re-run layout after changes or
        // scrolling.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(viewId);
    }

    /** The attachment row of a folder row, as its nested list lays it out. */
    private static View attachment(RecyclerView list, int position) {
        // The nested attachment list gets its own 1000 by 200 layout pass, because laying out the
        // outer list does not bind it here.
        RecyclerView attachments = (RecyclerView) row(list, position, R.id.attachRecyclerView);
        attachments.measure(0, 0);
        attachments.layout(0, 0, 1000, 200);
        return attachments.findViewHolderForAdapterPosition(0).itemView;
    }

    @Test
    public void rankingShowsTheMostLikedCommentsAndALikeToggles() {
        UserRepository.INSTANCE.signInWithLogin("kim.minsu", "test1234!").blockingFirst();
        Intent intent = TalkCommentRankingActivity.createIntent(RuntimeEnvironment.getApplication(), "T0001");
        // T0001's ranking is expected to show exactly four comments.
        RecyclerView list = open(TalkCommentRankingActivity.class, intent, R.id.commentRecyclerView, 4);

        // Joining the ids checks the whole ranking order in one assert.
        assertEquals("TC301 TC102 TC201 TC105", item(list, 0).getCommentId() + " " + item(list, 1).getCommentId()
            + " " + item(list, 2).getCommentId() + " " + item(list, 3).getCommentId());
        assertEquals("1", ((TextView) row(list, 0, R.id.rankingTextView)).getText().toString());
        assertEquals("3", ((TextView) row(list, 1, R.id.goodCountTextView)).getText().toString());

        // minsu has not liked TC102: a tap likes it, a second tap takes the like back.
        row(list, 1, R.id.goodButton).performClick();
        // Waits until the comment is liked and its toggle is no longer in progress, so the count
        // reflects the finished request.
        StandIns.settle(() -> item(list, 1).isGood() && !item(list, 1).isGoodToggleInProgress(), 5000);
        // Lays out again so the row is rebound and shows the new count.
        list.layout(0, 0, 1000, 20000);
        assertEquals("4", ((TextView) row(list, 1, R.id.goodCountTextView)).getText().toString());
        // The repository's count moves from 3 to 4 as well, so the like was stored and not only
        // shown.
        assertEquals(4, TalkRepository.instance.getAllTalkComments("T0001").blockingFirst().getItems().get(1).getGoodCount());

        row(list, 1, R.id.goodButton).performClick();
        StandIns.settle(() -> !item(list, 1).isGood() && !item(list, 1).isGoodToggleInProgress(), 5000);
        // The second tap brings the count back from 4 to 3.
        assertEquals(3, item(list, 1).getGoodCount());
        assertFalse(TalkRepository.instance.getAllTalkComments("T0001").blockingFirst().getItems().get(1).isGood());
    }

    @Test
    public void folderShowsTheTalksFilesAndImagesAndOpensThemOrTheWriter() {
        UserRepository.INSTANCE.signInWithLogin("kim.minsu", "test1234!").blockingFirst();
        Intent intent = TalkFolderActivity.createIntent(RuntimeEnvironment.getApplication(), "T0001");
        RecyclerView list = open(TalkFolderActivity.class, intent, R.id.folderRecyclerView, 2);
        // The list's context is the hosting activity, which is needed to read its started intents
        // and fragments.
        AppCompatActivity activity = (AppCompatActivity) list.getContext();

        // Newest first: the checklist PDF, then the shelf photo.
        assertEquals("opening-checklist.pdf", ((TextView) attachment(list, 0)).getText().toString());
        // Clicking the image attachment opens ContentViewActivity, with StandIns.api.url() plus
        // /talk/ plus the file name as its URL extra.
        attachment(list, 1).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContentViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(StandIns.api.url() + "/talk/morning-shelf.png", viewer.getStringExtra("extra.URL"));

        // Tapping the writer's profile on row 1 adds a dialog to the folder fragment's child
        // manager, under a tag ending in that writer's id, U0003.
        row(list, 1, R.id.userProfileView).performClick();
        TalkFolderFragment folder = (TalkFolderFragment) activity.getSupportFragmentManager().findFragmentById(R.id.talkFolderFragment);
        StandIns.settle(() -> folder.getChildFragmentManager().findFragmentByTag("profile_menu_dialog_U0003") != null, 2000);
        assertNotNull(folder.getChildFragmentManager().findFragmentByTag("profile_menu_dialog_U0003"));
    }

    @Test
    public void folderPagesAndDownloadsAFileNoViewerOpens() throws Exception {
        UserRepository.INSTANCE.signInWithLogin("kim.minsu", "test1234!").blockingFirst();
        File plan = files.newFile("shift-plan.xlsx");
        Files.write(plan.toPath(), new byte[]{1, 2, 3});
        // Sixteen comments share the same file; "Plan 16" is added last and "Plan 1" first.
        for (int i = 1; i <= 16; i++) {
            TalkRepository.instance.addTalkComment(new Comment.Edit("T0003", "", "Plan " + i, null, false, false,
                null, Uri.fromFile(plan).toString(), true, false, ContentType.COMMENT, null, null, null)).blockingAwait();
        }
        Intent intent = TalkFolderActivity.createIntent(RuntimeEnvironment.getApplication(), "T0003");
        // Page 1: fifteen rows and the load-more row; scrolling to it brings the last one.
        RecyclerView list = open(TalkFolderActivity.class, intent, R.id.folderRecyclerView, 16);
        // hasNextPage being true means row 15 is the load-more row rather than a comment.
        assertTrue(((LoadMoreAdapter<?>) list.getAdapter()).hasNextPage());
        // Scrolling to the load-more row fetches the next page, and settle waits until no page is
        // left.
        list.scrollToPosition(15);
        StandIns.settle(() -> !((LoadMoreAdapter<?>) list.getAdapter()).hasNextPage(), 5000);
        // The count stays at 16 because the last comment, "Plan 1", takes the load-more row's
        // place.
        assertEquals(16, list.getAdapter().getItemCount());
        assertEquals("Plan 1", item(list, 15).getComment());

        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        list.scrollToPosition(0);
        // The scroll back to the top needs another layout pass before row 0 has a holder.
        list.layout(0, 0, 1000, 20000);
        // The spreadsheet attachment opens no viewer; the click queues one DownloadManager request
        // instead.
        attachment(list, 0).performClick();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Application.DOWNLOAD_SERVICE));
        StandIns.settle(() -> downloads.getRequestCount() == 1, 2000);
        assertEquals(1, downloads.getRequestCount());
        // The queued request must point at the download Uri of the first row's first resource.
        assertEquals(item(list, 0).getResource().get(0).getDownloadUri(), shadowOf(downloads.getRequest(0)).getUri());
    }
}
