/*
 * Saves a keyword list into preferences as the popular search keywords, as a side effect on each
 * emitted list.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.util.AppPreferences;

import io.reactivex.functions.Consumer;

import java.util.List;

final class KeywordsSaver implements Consumer<List<String>> {
    public static final KeywordsSaver INSTANCE = new KeywordsSaver();

    @Override
    public void accept(List<String> it) {
        AppPreferences.INSTANCE.setSearchPopularKeywords(it);
    }
}
