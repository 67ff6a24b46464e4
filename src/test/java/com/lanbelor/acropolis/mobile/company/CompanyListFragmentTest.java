/*
 * Signs in, opens MainActivity on its last tab and checks that the company list pages its contents
 * and that a tap starts the detail screen for each content kind. A second test checks that the
 * list stays empty when signed out. Rows are bound only near the visible window, so taps go
 * through tap(), which scrolls first and waits with StandIns.settle until the row exists.
 */
package com.lanbelor.acropolis.mobile.company;

import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.StandInTest;
import com.lanbelor.acropolis.mobile.StandIns;
import com.lanbelor.acropolis.mobile.model.data.Knowledge;
import com.lanbelor.acropolis.mobile.model.data.OpenClassPreview;
import com.lanbelor.acropolis.mobile.query.SplunkParams;
import com.lanbelor.acropolis.mobile.repository.UserRepository;
import com.lanbelor.acropolis.mobile.view.knowledge.KnowledgeDetailActivity;
import com.lanbelor.acropolis.mobile.view.main.MainActivity;
import com.lanbelor.acropolis.mobile.view.openclass.OpenClassDetailActivity;
import com.lanbelor.acropolis.mobile.view.talk.TalkDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CompanyListFragmentTest extends StandInTest {
    private static RecyclerView showMyCompany(MainActivity main) {
        // The label is asserted after selecting the last tab, so a reordered tab bar fails here
        // instead of reading another list. idle lets the tab's fragment attach before its
        // RecyclerView is looked up.
        com.google.android.material.tabs.TabLayout tabs = main.findViewById(R.id.mainTabLayout);
        tabs.getTabAt(tabs.getTabCount() - 1).select();
        assertEquals("My company", tabs.getTabAt(tabs.getTabCount() - 1).getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        return main.findViewById(R.id.companyRecyclerView);
    }

    private static void tap(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // settle runs the main looper for up to two seconds until layout binds the row. If the row
        // never binds, the next line fails with a NullPointerException.
        StandIns.settle(() -> list.findViewHolderForAdapterPosition(position) != null, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void myCompanyTabPagesTheMembersCompanyContentsAndOpensEachKind() {
        UserRepository.INSTANCE.signInWithLogin("kim.minsu", "test1234!").blockingFirst();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = showMyCompany(main);
        // Page 1: the pick header (the company's picks and tags), ten contents, the load-more row.
        StandIns.settle(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 12, 5000);
        assertEquals(12, list.getAdapter().getItemCount());
        // Base view type -1 at position 0 tells the header apart from the content rows.
        assertEquals(-1, ((MixedContentAdapter) list.getAdapter()).getBaseItemViewType(0));
        // Page 2 ends the thirteen contents of Example Retail.
        list.scrollToPosition(11);
        // Scrolling to the load-more row at 11 asks for page 2. Page 1 held 12 rows less the
        // header and load-more row, which is 10 contents. Three more make 13 contents, and 13 plus
        // the header is 14, with no load-more row left.
        StandIns.settle(() -> list.getAdapter().getItemCount() == 14, 5000);
        assertEquals(14, list.getAdapter().getItemCount());

        tap(list, 1);
        Intent knowledge = shadowOf(main).getNextStartedActivity();
        assertEquals(KnowledgeDetailActivity.class.getName(), knowledge.getComponent().getClassName());
        assertEquals("K0001", ((Knowledge) knowledge.getParcelableExtra("knowledge")).getContentId());
        assertEquals(new SplunkParams("10"), knowledge.getParcelableExtra("splunk"));

        tap(list, 10);
        Intent openClass = shadowOf(main).getNextStartedActivity();
        assertEquals(OpenClassDetailActivity.class.getName(), openClass.getComponent().getClassName());
        assertEquals("O0001", ((OpenClassPreview) openClass.getParcelableExtra("open_class_preview")).getContentId());

        // T0004: a member (here its owner) enters at once.
        tap(list, 13);
        // Unlike the two taps before it, the talk screen starts only after asynchronous work, so
        // the test waits up to three seconds for a started activity.
        StandIns.settle(() -> shadowOf(main).peekNextStartedActivity() != null, 3000);
        Intent talk = shadowOf(main).getNextStartedActivity();
        assertEquals(TalkDetailActivity.class.getName(), talk.getComponent().getClassName());
        assertEquals("T0004", talk.getStringExtra("extra.TALK_ID"));
    }

    @Test
    public void signedOutTheCompanyListStaysEmpty() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = showMyCompany(main);
        // A condition that never holds makes settle just run the looper for half a second, giving
        // any load time to land before the count is read.
        StandIns.settle(() -> false, 500);
        assertEquals(0, list.getAdapter().getItemCount());
    }
}
