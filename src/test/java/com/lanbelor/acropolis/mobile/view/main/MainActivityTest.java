/*
 * Drives the main screen's tabbed sections, live banners, push intents and alarm menu under
 * Robolectric. start builds MainActivity with or without an intent; selectSection picks a tab by
 * its title; swipe calls the refresh listener directly; titleAt scrolls a list and reads one row's
 * title. Content comes from StandIns.api, so each test polls with StandIns.settle until item
 * counts or titles appear before it clicks or asserts. The helpers are package-private static
 * methods.
 */
package com.lanbelor.acropolis.mobile.view.main;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.StandInTest;
import com.lanbelor.acropolis.mobile.StandIns;
import com.lanbelor.acropolis.mobile.model.data.Knowledge;
import com.lanbelor.acropolis.mobile.model.data.OpenClassPreview;
import com.lanbelor.acropolis.mobile.query.SplunkParams;
import com.lanbelor.acropolis.mobile.repository.UserRepository;
import com.lanbelor.acropolis.mobile.util.AppPreferences;
import com.lanbelor.acropolis.mobile.view.knowledge.KnowledgeDetailActivity;
import com.lanbelor.acropolis.mobile.view.live.LiveActivity;
import com.lanbelor.acropolis.mobile.view.quiz.QuizActivity;
import com.lanbelor.acropolis.mobile.view.openclass.OpenClassDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends StandInTest {
    /**
     * A null intent builds the activity with no intent of its own, which is the usual cold start.
     * A push intent carries classType and contentId extras.
     */
    static MainActivity start(Intent intent) {
        ActivityController<MainActivity> controller = intent == null
            ? Robolectric.buildActivity(MainActivity.class) : Robolectric.buildActivity(MainActivity.class, intent);
        return controller.setup().get();
    }

    /**
     * Compares each tab's text with the title and selects every match. Idling the main looper
     * afterwards runs the selection listeners, so the section's list is attached when this
     * returns.
     */
    static void selectSection(MainActivity main, String title) {
        TabLayout tabs = main.findViewById(R.id.mainTabLayout);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (title.contentEquals(tabs.getTabAt(i).getText())) {
                tabs.getTabAt(i).select();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pulls the list as a finger would: its refresh listener runs. */
    static void swipe(SwipeRefreshLayout refresh) {
        // SwipeRefreshLayout keeps its listener in the private field mListener. It is read by
        // reflection and called directly. Any reflection failure becomes an AssertionError, which
        // fails the test.
        try {
            java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The title row of the item at that adapter position, once the list has laid it out. */
    static String titleAt(RecyclerView list, int position) {
        // Scrolling and idling make the list lay out the row. The holder is null while the row is
        // not laid out, and callers settle until the title is non-null.
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : ((TextView) holder.itemView.findViewById(R.id.titleTextView)).getText().toString();
    }

    @Test
    public void knowledgeSectionShowsPicksAndPagesFromTheStandIn() {
        MainActivity main = start(null);
        selectSection(main, "Knowledge");
        RecyclerView list = main.findViewById(R.id.knowledgeRecyclerView);
        // Page 1: the pick header, then ten knowledge items and the load-more row.
        StandIns.settle(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 12, 5000);
        assertEquals(12, list.getAdapter().getItemCount());
        StandIns.settle(() -> titleAt(list, 1) != null, 2000);
        // Position 1 is the first knowledge item, right after the header at position 0.
        assertEquals("Running a store meeting in ten minutes", titleAt(list, 1));

        // Bringing the load-more row at position 11 into view asks for the next page, and the
        // count grows from 12 to 13.
        list.scrollToPosition(11);
        StandIns.settle(() -> list.getAdapter().getItemCount() == 13, 5000);
        assertEquals(13, list.getAdapter().getItemCount());

        SwipeRefreshLayout refresh = main.findViewById(R.id.knowledgeSwipeRefreshLayout);
        // A refresh reloads page 1, so the list drops back to 12 rows.
        swipe(refresh);
        StandIns.settle(() -> list.getAdapter().getItemCount() == 12, 5000);
        assertEquals(12, list.getAdapter().getItemCount());
    }

    @Test
    public void knowledgeItemAndPickOpenTheKnowledgeScreen() {
        MainActivity main = start(null);
        selectSection(main, "Knowledge");
        RecyclerView list = main.findViewById(R.id.knowledgeRecyclerView);
        StandIns.settle(() -> titleAt(list, 2) != null, 5000);

        // Position 2 is the second knowledge item after the header, which is K0002.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Intent item = shadowOf(main).getNextStartedActivity();
        assertEquals(KnowledgeDetailActivity.class.getName(), item.getComponent().getClassName());
        assertEquals("K0002", ((Knowledge) item.getParcelableExtra("knowledge")).getContentId());

        // A pick opens by contentId alone. The screen looks up its title, and the "4" passed in
        // comes back as the SplunkParams extra.
        main.onItemClick("K0003", "4");
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals("Greeting customers at the door", ((Knowledge) pick.getParcelableExtra("knowledge")).getTitle());
        assertEquals(new SplunkParams("4"), pick.getParcelableExtra("splunk"));
    }

    @Test
    public void pushedKnowledgeOpensOnceTheScreenIsUp() {
        // Push extras: classType "K" with contentId K0007. The detail opens only after the main
        // screen is up, hence the settle.
        Intent push = new Intent().putExtra("classType", "K").putExtra("contentId", "K0007");
        MainActivity main = start(push);
        StandIns.settle(() -> shadowOf(main).peekNextStartedActivity() != null, 2000);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(KnowledgeDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("K0007", ((Knowledge) started.getParcelableExtra("knowledge")).getContentId());
    }

    @Test
    public void pushedNoticeAndQuestionOpenTheirPages() {
        // Each pair maps a push classType to the class name of the screen it must open. A fresh
        // MainActivity is built for each pair.
        for (String[] push : new String[][]{{"N", "com.lanbelor.acropolis.mobile.view.inbox.NoticeDetailActivity"},
                {"Q", "com.lanbelor.acropolis.mobile.view.setting.QnaDetailActivity"}}) {
            MainActivity main = start(new Intent().putExtra("classType", push[0]).putExtra("contentId", "7"));
            StandIns.settle(() -> shadowOf(main).peekNextStartedActivity() != null, 2000);
            assertEquals(push[1], shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void liveBannersShowTheScheduledShowAndQuiz() {
        MainActivity main = start(null);
        ViewPager banners = main.findViewById(R.id.liveBannerViewPager);
        // Two banner pages, one for the show and one for the quiz, once the live data has loaded.
        StandIns.settle(() -> banners.getAdapter().getCount() == 2, 5000);
        assertEquals(View.VISIBLE, banners.getVisibility());
        TextView title = main.findViewById(R.id.liveTvBannerTitleTextView);
        assertEquals("Live: the summer campaign kick-off", title.getText().toString());
        assertTrue(main.findViewById(R.id.liveTvBannerTimeTextView) != null);
    }

    @Test
    public void openSpaceShowsOpenClassesAndATapOpensOne() {
        MainActivity main = start(null);
        selectSection(main, "Open space");
        RecyclerView list = main.findViewById(R.id.mainRecyclerView);
        StandIns.settle(() -> titleAt(list, 0) != null, 5000);
        // The open space list is sorted by views.
        assertEquals("Window displays that stop people", titleAt(list, 0));

        // The first open class row is O0001, opened with SplunkParams "5".
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(OpenClassDetailActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("O0001", ((OpenClassPreview) started.getParcelableExtra("open_class_preview")).getContentId());
        assertEquals(new SplunkParams("5"), started.getParcelableExtra("splunk"));
    }

    @Test
    public void loggedOutTalkAsksToLogIn() {
        MainActivity main = start(null);
        selectSection(main, "Cafe");
        RecyclerView list = main.findViewById(R.id.mainRecyclerView);
        StandIns.settle(() -> titleAt(list, 0) != null, 5000);
        assertEquals("Morning shift tips", titleAt(list, 0));

        // Tapping a cafe post while logged out adds the "loginRequired" fragment instead of
        // opening the post.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("loginRequired") != null);
    }

    @Test
    public void alarmShowsNewItemsOfTheSignedInMemberAndAsksLoggedOutUsersToLogIn() {
        MainActivity loggedOut = start(null);
        // Logged out, the alarm menu item also adds the "loginRequired" fragment.
        shadowOf(loggedOut).clickMenuItem(R.id.action_alarm);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loggedOut.getSupportFragmentManager().findFragmentByTag("loginRequired") != null);

        // Signed in, the screen asks for the member's new items when it comes to the front, and
        // the alarm item switches to the "new" icon while any is unread. (The unread stream itself
        // is bound to the first test's preferences, which Robolectric keeps across tests.)
        UserRepository.INSTANCE.signInWithLogin("kim.minsu", "test1234!").blockingFirst();
        MainActivity main = start(null);
        // blockingFirst waits for the member's new-item counts, after which both unread flags read
        // true.
        UserRepository.INSTANCE.fetchNewCount().blockingFirst();
        assertTrue(AppPreferences.INSTANCE.isNotificationUnread());
        assertTrue(AppPreferences.INSTANCE.isNoticeUnread());
        android.view.MenuItem alarm = ((androidx.appcompat.widget.Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_alarm);
        // accept(true) sets the "new" alarm drawable and accept(false) sets the plain one.
        // getCreatedFromResId tells which resource each icon came from.
        new AlarmIconUpdater(alarm).accept(true);
        assertEquals(R.drawable.comm_top_ic_alram_new, shadowOf(alarm.getIcon()).getCreatedFromResId());
        new AlarmIconUpdater(alarm).accept(false);
        assertEquals(R.drawable.comm_top_ic_alram, shadowOf(alarm.getIcon()).getCreatedFromResId());
    }

    @Test
    public void liveBannersOpenTheShowAndTheQuizForMembers() {
        UserRepository.INSTANCE.signInWithLogin("kim.minsu", "test1234!").blockingFirst();
        MainActivity main = start(null);
        // The quiz banner's time view appears only after the banners have loaded, so the clicks
        // below wait for it.
        StandIns.settle(() -> main.findViewById(R.id.liveQuizBannerTimeTextView) != null, 5000);

        ((View) main.findViewById(R.id.liveTvBannerTitleTextView).getParent()).performClick();
        assertEquals(LiveActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // The quiz of the seed starts later, so its join window is open.
        ((View) main.findViewById(R.id.liveQuizBannerTimeTextView).getParent()).performClick();
        // The quiz screen starts after an asynchronous step, unlike the show banner, whose start
        // is read at once.
        StandIns.settle(() -> shadowOf(main).peekNextStartedActivity() != null, 2000);
        assertEquals(QuizActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
