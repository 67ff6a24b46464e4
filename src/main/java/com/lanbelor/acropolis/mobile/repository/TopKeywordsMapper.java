/*
 * Turns a top keyword payload into a plain list of keyword strings.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.Search;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

final class TopKeywordsMapper implements Function<Search.TopKeywordPayload, List<String>> {
    public static final TopKeywordsMapper INSTANCE = new TopKeywordsMapper();

    @Override
    public List<String> apply(Search.TopKeywordPayload it) {
        // take keeps at most the first five. With three queries the list holds three, and with
        // none it is empty.
        List<Search.Query> queries = CollectionsKt.take(it.getData().getQueries(), 5);
        ArrayList<String> keywords = new ArrayList<>();
        for (Search.Query query : queries) {
            keywords.add(query.getContent());
        }
        return keywords;
    }
}
