/*
 * Tests actions shared by the content screens: the feedback bar's like, bookmark and share
 * buttons, the paged likers list, and the image and PDF viewers of ContentViewActivity. feedback()
 * hosts a ContentFeedbackFragment for K0001 with a given like state and count. Its assertions read
 * the buttons' selected and clickable states and the "N people liked this" text. The viewer tests
 * build ContentViewActivity from its companion's intent factories, then check toolbar visibility,
 * the requests queued on DownloadManager, and pixels drawn by the PDF view.
 */
package com.lanbelor.acropolis.mobile.view.common;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.StandInTest;
import com.lanbelor.acropolis.mobile.StandIns;
import com.lanbelor.acropolis.mobile.model.data.AcroContent;
import com.lanbelor.acropolis.mobile.model.data.Appraisal;
import com.lanbelor.acropolis.mobile.model.data.ContentType;
import com.lanbelor.acropolis.mobile.repository.UserRepository;
import com.lanbelor.acropolis.mobile.view.viewer.ContentViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SharedContentActionsTest extends StandInTest {
    /** The feedback bar hosted as the content screens host it, in an activity of their own. */
    private static ContentFeedbackFragment feedback(boolean isGood, int goodCount) {
        androidx.appcompat.app.AppCompatActivity host = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        // The isGood and goodCount arguments set the bar's starting state; most tests start
        // unliked with 4 likes.
        ContentFeedbackFragment fragment = ContentFeedbackFragment.Factory.newInstance(
            AcroContent.ClassType.Knowledge, "K0001", isGood, false, null, "U0002", goodCount);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    /**
     * Reads the likes text shown under the buttons.
     */
    private static String likers(ContentFeedbackFragment fragment) {
        return ((android.widget.TextView) fragment.requireView().findViewById(R.id.goodCountText)).getText().toString();
    }

    @Test
    public void likeBookmarkAndShareFromTheFeedbackBar() {
        UserRepository.INSTANCE.signInWithLogin("kim.minsu", "test1234!").blockingFirst();
        ContentFeedbackFragment fragment = feedback(false, 4);
        View good = fragment.requireView().findViewById(R.id.goodImageButton);
        // Each tap flips the selected state once the request is done, and the tests wait on that
        // before reading the text: 4 + 1 gives "5 people liked this", then unliking gives 4 again.
        good.performClick();
        StandIns.settle(good::isSelected, 5000);
        assertEquals("5 people liked this", likers(fragment));
        good.performClick();
        StandIns.settle(() -> !good.isSelected(), 5000);
        assertEquals("4 people liked this", likers(fragment));

        View bookmark = fragment.requireView().findViewById(R.id.bookmarkImageButton);
        bookmark.performClick();
        StandIns.settle(bookmark::isSelected, 5000);
        assertTrue(bookmark.isSelected());
        bookmark.performClick();
        StandIns.settle(() -> !bookmark.isSelected(), 5000);
        assertFalse(bookmark.isSelected());

        // Share starts a chooser whose EXTRA_INTENT holds the ACTION_SEND intent. Its text is a
        // link carrying classType K and contentId K0001.
        fragment.requireView().findViewById(R.id.shareImageButton).performClick();
        Intent chooser = shadowOf(fragment.requireActivity()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://share.example/link?classType=K&contentId=K0001", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aFailedLikeLeavesTheButtonUsable() {
        // This member already likes K0001, so the stand-in refuses a second like.
        UserRepository.INSTANCE.signInWithLogin("lee.jiyoung", "pass5678@").blockingFirst();
        ContentFeedbackFragment fragment = feedback(false, 4);
        View good = fragment.requireView().findViewById(R.id.goodImageButton);
        // Right after the tap the button is unclickable while the request runs. After the refusal
        // it becomes clickable again, still unselected and still showing 4.
        good.performClick();
        assertFalse(good.isClickable());
        StandIns.settle(good::isClickable, 5000);
        assertTrue(good.isClickable());
        assertFalse(good.isSelected());
        assertEquals("4 people liked this", likers(fragment));
    }

    @Test
    public void likingNeedsASignedInMember() {
        // With no member signed in, tapping like adds a dialog tagged "loginRequired" to the
        // activity's manager.
        ContentFeedbackFragment fragment = feedback(false, 4);
        fragment.requireView().findViewById(R.id.goodImageButton).performClick();
        StandIns.settle(() -> false, 200);
        assertTrue(fragment.requireActivity().getSupportFragmentManager().findFragmentByTag("loginRequired") != null);
    }

    /**
     * getItem is generic, so the row is read as an Appraisal for its user id.
     */
    private static String likerAt(RecyclerView list, int position) {
        return ((LoadMoreAdapter<?>) list.getAdapter()).<Appraisal>getItem(position).getUserId();
    }

    @Test
    public void likersArePagedLatestFirst() {
        // These extras pick the likers of K0001's detail (ContentType.DETAIL) in the Knowledge
        // class.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AppraisalListActivity.class)
            .putExtra("class_type", AcroContent.ClassType.Knowledge)
            .putExtra("content_type", ContentType.DETAIL)
            .putExtra("content_id", "K0001");
        AppraisalListActivity activity = Robolectric.buildActivity(AppraisalListActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.appraisalListRecyclerView);
        // Page 1: three likers and the load-more row.
        StandIns.settle(() -> list.getAdapter().getItemCount() == 4, 5000);
        assertEquals(4, list.getAdapter().getItemCount());
        // Latest first, so U0005 leads page 1.
        assertEquals("U0005", likerAt(list, 0));

        // Showing the load-more row fetches the next page. When no page is left the count is still
        // 4, because the fourth liker, U0002, takes the load-more row's place: 3 + 1 = 4.
        list.scrollToPosition(3);
        StandIns.settle(() -> !((LoadMoreAdapter<?>) list.getAdapter()).hasNextPage(), 5000);
        assertEquals(4, list.getAdapter().getItemCount());
        assertEquals("U0002", likerAt(list, 3));
    }

    @Test
    public void imageViewerTapTogglesTheToolbar() {
        // A full URL goes to the viewer here, with a title padded by spaces.
        Intent intent = ContentViewActivity.Companion.createImageIntent(
            RuntimeEnvironment.getApplication(), " Board ", StandIns.api.url() + "/images/board.png", "board.png");
        ContentViewActivity activity = Robolectric.buildActivity(ContentViewActivity.class, intent).setup().get();
        StandIns.settle(() -> false, 300);
        View image = activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        // Each tap on the image toggles the action bar, hiding it and then showing it again.
        assertTrue(activity.getSupportActionBar().isShowing());
        image.performClick();
        StandIns.settle(() -> !activity.getSupportActionBar().isShowing(), 2000);
        assertFalse(activity.getSupportActionBar().isShowing());
        image.performClick();
        StandIns.settle(() -> activity.getSupportActionBar().isShowing(), 2000);
        assertTrue(activity.getSupportActionBar().isShowing());
    }

    @Test
    public void imageViewerDownloadEnqueuesTheFile() {
        Application app = RuntimeEnvironment.getApplication();
        // The write-storage permission is granted up front so the download is not stopped by a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A comment's own photo comes as a path, which the viewer finds on the content host.
        Intent intent = ContentViewActivity.Companion.createImageIntent(app, "Board", "/images/board.png", "board.png");
        ContentViewActivity activity = Robolectric.buildActivity(ContentViewActivity.class, intent).setup().get();
        StandIns.settle(() -> false, 300);

        // The path "/images/board.png" is resolved against StandIns.api.url(), so exactly one
        // request is queued, for the full URL.
        shadowOf(activity).clickMenuItem(R.id.action_download);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Application.DOWNLOAD_SERVICE));
        StandIns.settle(() -> downloads.getRequestCount() == 1, 2000);
        assertEquals(1, downloads.getRequestCount());
        assertEquals(StandIns.api.url() + "/images/board.png", shadowOf(downloads.getRequest(0)).getUri().toString());
    }

    /** The PDF is fetched from the stand-in and its page is drawn across the view's width. */
    @Test
    public void pdfViewerFetchesTheFileAndDrawsItsPage() {
        // The PDF is opened through the MIME-based factory with "application/pdf".
        Intent intent = ContentViewActivity.Companion.createIntentForMime(RuntimeEnvironment.getApplication(), "Guide",
            Uri.parse(StandIns.api.url() + "/files/guide.pdf"), "application/pdf", "guide.pdf");
        ContentViewActivity activity = Robolectric.buildActivity(ContentViewActivity.class, intent).setup().get();
        View fragmentView = activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
        ProgressView progress = fragmentView.findViewById(R.id.progressView);
        // The progress view switches to content once the file is fetched and opened; the wait
        // allows up to 8 seconds.
        StandIns.settle(progress::isShowingContent, 8000);
        assertTrue(progress.isShowingContent());
        View pdf = fragmentView.findViewById(R.id.pdfView);
        // Laying the view out 400 wide scales the 200-point page by 2. The band at 20..180 x
        // 20..80 becomes 40..360 x 40..160 pixels, so (200, 100) falls in it and (200, 300), which
        // is point (100, 150), falls below it on white.
        pdf.layout(0, 0, 400, 600);
        Bitmap screen = Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888);
        pdf.draw(new Canvas(screen));
        // The guide's blue band spans 20..180 x 20..80 of its 200-point page.
        assertEquals(Color.rgb(41, 97, 168), screen.getPixel(200, 100));
        assertEquals(Color.WHITE, screen.getPixel(200, 300));
    }
}
