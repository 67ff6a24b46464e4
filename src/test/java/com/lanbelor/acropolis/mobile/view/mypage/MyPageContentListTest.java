/*
 * Checks that the member-page content lists and the search results each open the right detail
 * screen from their first row. openFirst is shared by both tests: it waits for a list's adapter to
 * exist and reach an expected row count, lays the list out, taps row 0 and returns the class name
 * of the activity that was started. The table-driven test signs in and then builds each list from
 * MyPageContentListActivity's intent factory. The search test passes the search screen through the
 * same helper.
 */
package com.lanbelor.acropolis.mobile.view.mypage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.StandInTest;
import com.lanbelor.acropolis.mobile.StandIns;
import com.lanbelor.acropolis.mobile.repository.UserRepository;
import com.lanbelor.acropolis.mobile.view.knowledge.KnowledgeDetailActivity;
import com.lanbelor.acropolis.mobile.view.openclass.OpenClassDetailActivity;
import com.lanbelor.acropolis.mobile.view.search.SearchActivity;
import com.lanbelor.acropolis.mobile.view.talk.TalkDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyPageContentListTest extends StandInTest {
    /** Waits for the list's rows, taps the first and returns the screen it starts. */
    private static String openFirst(Activity activity, int listId, int rows) {
        RecyclerView list = activity.findViewById(listId);
        // The adapter may still be null right after setup, so the condition checks for null before
        // it reads the count.
        StandIns.settle(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows, 5000);
        assertEquals(rows, list.getAdapter().getItemCount());
        // Layout creates the row holders; without it, position 0 has no holder to click.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // peekNextStartedActivity leaves the intent in place while waiting, and
        // getNextStartedActivity then takes it.
        StandIns.settle(() -> shadowOf(activity).peekNextStartedActivity() != null, 5000);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertNotNull(next);
        return next.getComponent().getClassName();
    }

    @Test
    public void eachMyPageListOpensItsItems() {
        UserRepository.INSTANCE.signInWithLogin("kim.minsu", "test1234!").blockingFirst();
        Context context = RuntimeEnvironment.getApplication();
        MyPageContentListActivity.IntentFactory lists = MyPageContentListActivity.companion;
        // Each row gives the list's intent, the expected row count and the expected detail screen.
        // A null user id means the signed-in member's own list.
        Object[][] cases = {
            {lists.createCreatedContentIntent(context, null), 4, OpenClassDetailActivity.class},
            {lists.createWatchingIntent(context, null), 3, KnowledgeDetailActivity.class},
            {lists.createFavoritesIntent(context, null), 2, KnowledgeDetailActivity.class},
            {lists.createCreditWatchingIntent(context, null), 2, KnowledgeDetailActivity.class},
            {lists.createTalksIntent(context, null), 3, TalkDetailActivity.class},
            // Another member's authored contents: a page of ten and the load-more row.
            {lists.createCreatedContentIntent(context, "U0002"), 11, KnowledgeDetailActivity.class},
        };
        for (Object[] c : cases) {
            MyPageContentListActivity activity = Robolectric.buildActivity(MyPageContentListActivity.class, (Intent) c[0]).setup().get();
            // The Integer count unboxes to openFirst's int parameter, and the expected class is
            // compared by name with the started component.
            assertEquals(((Class<?>) c[2]).getName(), openFirst(activity, R.id.contentRecyclerView, (Integer) c[1]));
        }
    }

    @Test
    public void searchResultsPageAndOpen() {
        // Opens search with the two arguments shown; the first page is expected to show two rows,
        // the first of which opens a knowledge detail screen.
        Intent intent = SearchActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), "store", "A");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
        assertEquals(KnowledgeDetailActivity.class.getName(), openFirst(search, R.id.contentRecyclerView, 2));
    }
}
