/*
 * Puts a live show that starts 1.5 seconds from now into LiveRepository through accessSetLive, so
 * the screen reads it without a fetch. The test then checks that the waiting layout shows at setup
 * and goes away after the start time passes. Finally, it waits until the API lists the signed-in
 * member's id, U0001, among the show's viewers.
 */
package com.lanbelor.acropolis.mobile.view.live;

import android.view.View;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.StandInTest;
import com.lanbelor.acropolis.mobile.StandIns;
import com.lanbelor.acropolis.mobile.model.data.Live;
import com.lanbelor.acropolis.mobile.repository.LiveRepository;
import com.lanbelor.acropolis.mobile.repository.UserRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest extends StandInTest {
    @Test
    public void waitingPageTurnsLiveAtTheStartAndMarksTheViewer() {
        UserRepository.INSTANCE.signInWithLogin("kim.minsu", "test1234!").blockingFirst();
        // The show starts a moment from now (the banner's live info, cached as the main screen caches it).
        String url = StandIns.cdn.url() + "/live/v0001/playlist.m3u8?k=v0001";
        // The start is close enough for the 8-second wait below to see the switch, but far enough
        // ahead that the waiting layout is still visible right after setup. The end is one hour
        // (3600000 ms) after the start.
        long start = System.currentTimeMillis() + 1500;
        LiveRepository.accessSetLive(LiveRepository.INSTANCE, new Live(new Live.TvInfo("V0001", "Live", "Body", url,
            new Date(start), new Date(start + 3600000), new Date(0)), null));
        // A duration of -1 gives the stream no known length. Registering the 480 playlist lets the
        // shadow player prepare it once the show turns live.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(StandIns.cdn.url() + "/live/v0001/480.m3u8?k=v0001"),
            new ShadowMediaPlayer.MediaInfo(-1, 0));
        LiveActivity activity = Robolectric.buildActivity(LiveActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.liveWaitingLayout).getVisibility());
        assertTrue(StandIns.settle(() -> activity.findViewById(R.id.liveWaitingLayout).getVisibility() == View.GONE, 8000));
        assertTrue(StandIns.settle(() -> StandIns.api.liveViewersOf("V0001").contains("U0001"), 5000));
    }
}
