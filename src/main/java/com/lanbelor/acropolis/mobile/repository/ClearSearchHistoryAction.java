/*
 * Empties the stored search history by reading the list from preferences, clearing it and writing
 * the empty list back.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.SearchHistory;
import com.lanbelor.acropolis.mobile.util.AppPreferences;

import io.reactivex.functions.Action;

import java.util.ArrayList;

/**
 * 검색어 삭제 액션
 */
final class ClearSearchHistoryAction implements Action {
    /**
     * The action holds no state, so one shared instance serves every caller.
     */
    public static final ClearSearchHistoryAction INSTANCE = new ClearSearchHistoryAction();

    @Override
    public void run() {
        AppPreferences preferences = AppPreferences.INSTANCE;
        ArrayList<SearchHistory> history = preferences.getSearchHistory();
        history.clear();
        preferences.setSearchHistory(history);
    }
}
