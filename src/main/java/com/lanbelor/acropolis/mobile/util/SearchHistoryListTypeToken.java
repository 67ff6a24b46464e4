/*
 * Captures ArrayList<SearchHistory> so Gson can rebuild a typed search-history list from JSON.
 */
package com.lanbelor.acropolis.mobile.util;

import com.google.gson.reflect.TypeToken;
import com.lanbelor.acropolis.mobile.model.data.SearchHistory;

import java.util.ArrayList;

public final class SearchHistoryListTypeToken extends TypeToken<ArrayList<SearchHistory>> {
    SearchHistoryListTypeToken() {
    }
}
