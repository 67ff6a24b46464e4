/*
 * Puts a search query at the front of the stored search history and writes the list back to
 * preferences, as an RxJava Action that runs on subscription.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.SearchHistory;
import com.lanbelor.acropolis.mobile.util.AppPreferences;

import io.reactivex.functions.Action;

import java.util.ArrayList;

/**
 * 검색어 저장 액션
 */
final class AddSearchHistoryAction implements Action {
    private final String query;

    AddSearchHistoryAction(String query) {
        this.query = query;
    }

    @Override
    public void run() {
        AppPreferences preferences = AppPreferences.INSTANCE;
        ArrayList<SearchHistory> history = preferences.getSearchHistory();
        // second constructor argument is left to its default value
        SearchHistory h = new SearchHistory(query);
        // Dropping an equal entry first keeps a repeated query from being listed twice, so it
        // moves to index 0 instead.
        history.remove(h);
        history.add(0, h);
        // Only one item is dropped: with ten stored and a new query added, the list holds eleven
        // and the oldest, at index 10, goes.
        if (history.size() > 10) {
            history.remove(history.size() - 1);
        }
        preferences.setSearchHistory(history);
    }
}
