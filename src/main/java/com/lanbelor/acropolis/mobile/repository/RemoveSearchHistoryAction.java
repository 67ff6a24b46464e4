/*
 * Deletes one query from the stored search history and writes the list back to preferences, as an
 * RxJava Action.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.SearchHistory;
import com.lanbelor.acropolis.mobile.util.AppPreferences;

import io.reactivex.functions.Action;

import java.util.ArrayList;

/**
 * 검색어 삭제 액션
 */
final class RemoveSearchHistoryAction implements Action {
    private final String query;

    RemoveSearchHistoryAction(String query) {
        this.query = query;
    }

    @Override
    public void run() {
        AppPreferences preferences = AppPreferences.INSTANCE;
        ArrayList<SearchHistory> history = preferences.getSearchHistory();
        // Only the first entry equal to the query is removed. If none matches, the list is saved
        // unchanged.
        history.remove(new SearchHistory(query));
        preferences.setSearchHistory(history);
    }
}
