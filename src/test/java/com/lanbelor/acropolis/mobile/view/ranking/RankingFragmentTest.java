/*
 * Drives the ranking screen under Robolectric after signing in. The first test switches the view
 * pager through its three tabs, checks each tab's list, and taps a user row. The second test
 * fetches honour users straight from RankingViewModel and puts them into one adapter row. The
 * showTab and row helpers make a pager page's rows readable: they select the page, drain the main
 * looper, and force a layout so that view holders exist.
 */
package com.lanbelor.acropolis.mobile.view.ranking;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.StandInTest;
import com.lanbelor.acropolis.mobile.StandIns;
import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.model.data.Ranking;
import com.lanbelor.acropolis.mobile.repository.UserRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RankingFragmentTest extends StandInTest {
    /**
     * Returns the list of the pager page at this position once its adapter is set. Callers then
     * read rows through findViewHolderForAdapterPosition, which yields null for any row that was
     * never laid out.
     */
    private static RecyclerView showTab(RankingActivity host, int position) {
        ((ViewPager) host.findViewById(R.id.rankingViewPager)).setCurrentItem(position);
        // Draining the main looper lets the pager attach the page's fragment before the fragment
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // FragmentPagerAdapter tags its fragments "android:switcher:" + pager id + ":" + position,
        // so this tag finds the page at that position.
        RecyclerView list = host.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.rankingViewPager + ":" + position)
            .requireView().findViewById(R.id.rankingRecyclerView);
        // The adapter is attached only after data arrives, so the test waits on it instead of
        // reading it at once.
        StandIns.settle(() -> list.getAdapter() != null, 5000);
        // measure(0, 0) passes unspecified specs, and layout then gives the list 1000 by 3000
        // pixels, so the rows the test reads get bound holders.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    /**
     * Reads the text1 view of a bound row. The position must already be laid out, or the holder is
     * null.
     */
    private static String row(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(android.R.id.text1)).getText().toString();
    }

    @Test
    public void tabsShowUsersCompaniesAndContentsAndAUserTapOpensTheProfileSheet() {
        UserRepository.INSTANCE.signInWithLogin("kim.minsu", "test1234!").blockingFirst();
        RankingActivity host = Robolectric.buildActivity(RankingActivity.class).setup().get();
        // Tab index 1 is the companies tab, the same index that showTab uses for the companies
        // page below.
        assertEquals("Companies", ((TabLayout) host.findViewById(R.id.rankingTabLayout)).getTabAt(1).getText().toString());

        RecyclerView users = showTab(host, 0);
        assertEquals(5, users.getAdapter().getItemCount());
        assertEquals("1", ((TextView) users.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rankingTextView)).getText().toString());
        // The own row (minsu, second): the profile sheet sends the member to the own page.
        users.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity reports the intent that the click queued. The member's own row
        // leads to MyPageActivity, not to another member's page.
        assertEquals(com.lanbelor.acropolis.mobile.view.mypage.MyPageActivity.class.getName(),
            shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        RecyclerView companies = showTab(host, 1);
        assertEquals(2, companies.getAdapter().getItemCount());
        assertEquals("1. Example Foods", row(companies, 0));
        assertEquals("2. Example Retail (my company)", row(companies, 1));

        RecyclerView contents = showTab(host, 2);
        // Ten ranked contents, the popular heading, ten popular contents; most viewed first.
        assertEquals(21, contents.getAdapter().getItemCount());
        assertEquals("1. Running a store meeting in ten minutes", row(contents, 0));
        // Positions 0 to 9 are the ranked rows, so the heading lands at 10 and the popular rows
        // fill 11 to 20, giving 21 in all.
        assertEquals("Popular contents", row(contents, 10));
    }

    @Test
    public void honourUsersAreMarkedAndTheOwnRowIsFound() {
        UserRepository.INSTANCE.signInWithLogin("kim.minsu", "test1234!").blockingFirst();
        // blockingGet waits for the view model's single result, so the assertions run on fetched
        // data without any screen.
        ListResult<Ranking.User> honour = new RankingViewModel().fetchHonorableUsers().blockingGet();
        // At or above the honour line: jiyoung (1280), minsu (940), yuna (620).
        assertEquals(3, honour.getItems().size());
        // Index 1 is the signed-in member, who is second in the list.
        assertTrue(honour.getItems().get(1).isSelf());
        assertTrue(honour.getItems().get(2).isHonorable());
        // In rows of three the own row is the first one.
        RankingHonorUserAdapter rows = new RankingHonorUserAdapter(null);
        // One Triple is one displayed row of three users, so the adapter holds a single row.
        rows.addItems(java.util.Collections.singletonList(new kotlin.Triple<>(honour.getItems().get(0), honour.getItems().get(1), honour.getItems().get(2))));
        // findSelfIndex reports the row index, not the user index. The member is second inside the
        // Triple, yet the answer is row 0.
        assertEquals(0, rows.findSelfIndex());
    }
}
