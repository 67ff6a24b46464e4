/*
 * Opens the knowledge detail screen for video, card news and PDF content, then checks the study
 * record that StandIns.api keeps for user U0001. The @Before method signs in and registers media
 * info with ShadowMediaPlayer, so the Robolectric player can prepare the video files. open builds
 * the activity from an intent; child reaches the fragments that the detail fragment hosts in its
 * top and bottom frames; state reads the record back. Loading and saving happen asynchronously, so
 * each assertion follows a StandIns.settle poll.
 */
package com.lanbelor.acropolis.mobile.view.knowledge;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.StandInTest;
import com.lanbelor.acropolis.mobile.StandIns;
import com.lanbelor.acropolis.mobile.model.data.Knowledge;
import com.lanbelor.acropolis.mobile.repository.UserRepository;
import com.lanbelor.acropolis.mobile.view.common.video.SlideSeekBar;
import com.lanbelor.acropolis.mobile.view.common.video.TextureVideoView;
import com.lanbelor.acropolis.mobile.view.common.video.VideoPlayerFragment2;
import com.lanbelor.acropolis.mobile.view.common.video.VideoQualityDialogFragment;
import com.lanbelor.acropolis.mobile.view.common.video.VideoSettingDialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class KnowledgeDetailTest extends StandInTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() {
        // blockingFirst finishes the sign-in before any screen opens, so every save is recorded
        // under the signed-in member.
        UserRepository.INSTANCE.signInWithLogin("kim.minsu", "test1234!").blockingFirst();
        // The CDN's 480p and 720p files of K0001's video, as the phone's player would find them.
        for (int n = 1; n <= 3; n++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://api.wecandeo.com/video?k=wck0001-" + n),
                new ShadowMediaPlayer.MediaInfo(300000, 0));
        }
    }

    private static ActivityController<KnowledgeDetailActivity> open(Context app, String contentId, Knowledge.ContentType type) {
        // The Knowledge is parsed by Gson from a one-field JSON object, so only its contentId is
        // set when the screen starts.
        Intent intent = new Intent(app, KnowledgeDetailActivity.class)
            .putExtra("knowledge", new Gson().fromJson("{\"contentId\": \"" + contentId + "\"}", Knowledge.class));
        return Robolectric.buildActivity(KnowledgeDetailActivity.class, intent).setup();
    }

    /**
     * Finds the detail fragment in R.id.content, then the fragment in the given frame of its child
     * manager. Callers poll it inside settle until the child has been added.
     */
    private static Fragment child(KnowledgeDetailActivity activity, int frameId) {
        Fragment detail = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        return detail.getChildFragmentManager().findFragmentById(frameId);
    }

    /**
     * Returns null while the API has no record for that content; the tests test for null before
     * reading any field.
     */
    private static JsonObject state(String contentId) {
        return StandIns.api.studyStateOf("U0001", contentId);
    }

    @Test
    public void videoPlaysAtTheCdnsQualityChangesItBySheetAndSavesStudyTime() {
        ActivityController<KnowledgeDetailActivity> controller = open(app, "K0001", Knowledge.ContentType.Video);
        KnowledgeDetailActivity activity = controller.get();
        // Waits for three things: the video fragment, its player child, and the resolution label
        // reading 480p, the quality the player starts at.
        StandIns.settle(() -> {
            Fragment video = child(activity, R.id.knowledgeTopFrameLayout);
            return video != null && video.getChildFragmentManager().findFragmentById(R.id.contentPlayerFrameLayout) != null
                && "480p".equals(((TextView) activity.findViewById(R.id.resolutionTextView)).getText().toString());
        }, 8000);
        VideoPlayerFragment2 player = (VideoPlayerFragment2) child(activity, R.id.knowledgeTopFrameLayout)
            .getChildFragmentManager().findFragmentById(R.id.contentPlayerFrameLayout);
        // Playing reports the place at once; five seconds on, leaving the screen saves it again.
        assertTrue(StandIns.settle(() -> state("K0001") != null, 5000));
        StandIns.settle(() -> false, 1500);
        controller.pause();
        // Pausing the controller saves again, so eduTime becomes positive. firstEndYn stays "N"
        // because only seconds of the five-minute video have played.
        assertTrue(StandIns.settle(() -> state("K0001").get("eduTime").getAsFloat() > 0f, 5000));
        assertEquals("N", state("K0001").get("firstEndYn").getAsString());
        // Resuming brings the player back to the foreground before its settings button is clicked.
        controller.resume();

        // The settings sheet (quality and speed slots) opens on the player; quality lists the CDN's files.
        player.requireView().findViewById(R.id.moreImageButton).performClick();
        FragmentManager sheets = player.getChildFragmentManager();
        // Showing a dialog fragment commits its transaction asynchronously; executing the pending
        // transactions lets findFragmentByTag see the sheet at once.
        sheets.executePendingTransactions();
        VideoSettingDialogFragment setting = (VideoSettingDialogFragment) sheets.findFragmentByTag("videoSetting");
        assertNotNull(setting);
        // In this sheet, the audioButton is the control that opens the quality sheet tagged
        // "videoQuality".
        setting.requireView().findViewById(R.id.audioButton).performClick();
        sheets.executePendingTransactions();
        VideoQualityDialogFragment quality = (VideoQualityDialogFragment) sheets.findFragmentByTag("videoQuality");
        android.view.ViewGroup rows = quality.requireView().findViewById(R.id.qualityContainer);
        // There is one row for each of the three registered files. Clicking the third row (index
        // 2) switches the label to 720p.
        assertEquals(3, rows.getChildCount());
        rows.getChildAt(2).performClick();
        assertTrue(StandIns.settle(() -> "720p".equals(((TextView) activity.findViewById(R.id.resolutionTextView)).getText().toString()), 3000));

        // Until the video is complete, a tap at the bar's end seeks the player only as far as was watched.
        SlideSeekBar bar = activity.findViewById(R.id.timeSeekBar);
        TextureVideoView video = activity.findViewById(R.id.acroVideoView);
        // The limit is the watched share of the video, below 0.1 (10 %) this early.
        assertTrue(bar.getMLimitProgressPercentage() < 0.1f);
        long now = SystemClock.uptimeMillis();
        // A press and a release 50 ms apart at width minus 1 aim for about 100 % of the bar. The
        // player position must still stay under 10 % of the duration.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bar.getWidth() - 1, 5, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, bar.getWidth() - 1, 5, 0));
        StandIns.settle(() -> false, 500);
        assertTrue(video.getCurrentPosition() < 0.1f * video.getDuration());
    }

    @Test
    public void cardNewsPagesSaveEachCardAndCompleteAtTheRate() {
        KnowledgeDetailActivity activity = open(app, "K0002", Knowledge.ContentType.CardNews).get();
        // Card news loads into the bottom frame; its ViewPager is the R.id.content view inside
        // that fragment.
        StandIns.settle(() -> child(activity, R.id.knowledgeBottomFrameLayout) != null, 5000);
        ViewPager pager = child(activity, R.id.knowledgeBottomFrameLayout).requireView().findViewById(R.id.content);
        assertEquals("1 / 5", ((TextView) activity.findViewById(R.id.cardCountTextView)).getText().toString());
        // Four of five cards (80 %) stay under the 90 % rate; the fifth completes it.
        pager.setCurrentItem(3);
        assertTrue(StandIns.settle(() -> state("K0002") != null && state("K0002").get("eduTime").getAsFloat() == 4f, 5000));
        assertEquals("N", state("K0002").get("firstEndYn").getAsString());
        // Index 4 is the fifth card: 5 of 5 is 100 %, above the rate, so firstEndYn turns "Y" and
        // the counter reads "5 / 5".
        pager.setCurrentItem(4);
        assertTrue(StandIns.settle(() -> "Y".equals(state("K0002").get("firstEndYn").getAsString()), 5000));
        assertEquals("5 / 5", ((TextView) activity.findViewById(R.id.cardCountTextView)).getText().toString());
    }

    @Test
    public void pdfIsFetchedAndCompletesOnArrival() {
        KnowledgeDetailActivity activity = open(app, "K0003", Knowledge.ContentType.Pdf).get();
        // For a PDF, the first record already has firstEndYn "Y", without any paging.
        assertTrue(StandIns.settle(() -> state("K0003") != null, 8000));
        assertEquals("Y", state("K0003").get("firstEndYn").getAsString());
        assertNotNull(child(activity, R.id.knowledgeBottomFrameLayout));
    }
}
