/*
 * Marks each item of a search result with the query that found it, changing the items in place
 * before they are emitted.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.AcroContent;
import com.lanbelor.acropolis.mobile.model.data.Knowledge;
import com.lanbelor.acropolis.mobile.model.data.ListResult;

import io.reactivex.functions.Consumer;

import java.util.Collections;

final class SearchResultKeywordTagger implements Consumer<ListResult<AcroContent>> {
    private final String query;

    SearchResultKeywordTagger(String query) {
        this.query = query;
    }

    @Override
    public void accept(ListResult<AcroContent> it) {
        for (AcroContent content : it.getItems()) {
            // Each item's keywords are replaced by a one-element list holding the query, and
            // anything set there earlier is lost.
            content.setKeywords(Collections.singletonList(query));
            // Only Knowledge items carry the search flag, so other content types get just the
            // keyword.
            if (content instanceof Knowledge) {
                ((Knowledge) content).setSearch(true);
            }
        }
    }
}
