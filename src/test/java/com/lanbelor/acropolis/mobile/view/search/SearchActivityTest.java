package com.lanbelor.acropolis.mobile.view.search;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.StandInScreenTest;
import com.lanbelor.acropolis.mobile.StandIns;
import com.lanbelor.acropolis.mobile.model.data.AcroContent;
import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.model.data.SearchHistory;
import com.lanbelor.acropolis.mobile.util.AppPreferences;
import com.lanbelor.acropolis.mobile.view.common.hashtag.HashTagLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends StandInScreenTest {
    @Test
    public void popularKeywordsHistoryAndBlankQuery() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        View history = search.findViewById(R.id.searchHistoryFragment);
        HashTagLayout popular = search.findViewById(R.id.popularKeywordLayout);
        // The five most searched keywords of the stand-in, most searched first.
        StandIns.settle(() -> popular.getHashTags().size() == 5, 5000);
        assertEquals(java.util.Arrays.asList("meeting", "store", "shift", "summer event", "refund"), popular.getHashTags());

        // A blank query is ignored: the history screen stays.
        ((EditText) search.findViewById(R.id.queryEditText)).setText("   ");
        search.findViewById(R.id.searchButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, history.getVisibility());

        // Tapping a keyword searches it: the result toolbar shows the query, the history hides.
        popular.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("meeting", ((TextView) search.findViewById(R.id.queryTextView)).getText().toString());
        assertEquals(View.GONE, history.getVisibility());

        // A search by text and category pages the stand-in's contents and keeps the query in history.
        // Each search adds its query to the history in the background; the next starts once it has.
        SearchViewModel model = ViewModelProviders.of(search).get(SearchViewModel.class);
        StandIns.settle(() -> inHistory("meeting"), 5000);
        ListResult<AcroContent> all = model.search("store", "A", 1).blockingFirst();
        StandIns.settle(() -> inHistory("store"), 5000);
        ListResult<AcroContent> talk = model.search("summer", "T", 1).blockingFirst();
        assertEquals(2, all.getItems().size());
        assertEquals(1, talk.getItems().size());
        search.findViewById(R.id.queryTextView).performClick();
        RecyclerView rows = search.findViewById(R.id.historyRecyclerView);
        // The results list searched the tapped keyword too: three queries in the history.
        StandIns.settle(() -> rows.getAdapter().getItemCount() == 3, 5000);
        assertEquals(View.VISIBLE, history.getVisibility());

        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 1000);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.deleteButton).performClick();
        StandIns.settle(() -> rows.getAdapter().getItemCount() == 2, 5000);
        assertEquals(2, rows.getAdapter().getItemCount());
        search.findViewById(R.id.clearHistoryButton).performClick();
        StandIns.settle(() -> rows.getAdapter().getItemCount() == 0, 5000);
        assertEquals(View.GONE, search.findViewById(R.id.historyGroup).getVisibility());
    }

    private static boolean inHistory(String query) {
        return AppPreferences.INSTANCE.getSearchHistory().contains(new SearchHistory(query));
    }
}
