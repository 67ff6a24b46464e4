/*
 * Serves search data by mixing two sources. History and keyword lists are read from AppPreferences
 * as Observables, while popular keywords and content search go through a lazily built search API
 * client. History changes are wrapped as Completables around the action classes in this package,
 * so nothing is written until a caller subscribes.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.AcroContent;
import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.model.data.SearchHistory;
import com.lanbelor.acropolis.mobile.api.SearchApi;
import com.lanbelor.acropolis.mobile.util.AppPreferences;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class SearchRepository {
    public static final SearchRepository INSTANCE = new SearchRepository();
    /**
     * The client is built once on first use, under the synchronized default of Kotlin's lazy.
     */
    private static final Lazy<SearchApi> searchService = LazyKt.lazy(SearchServiceLazyInit.INSTANCE);

    private SearchRepository() {}

    private SearchApi getSearchService() {
        return searchService.getValue();
    }

    public Observable<ArrayList<SearchHistory>> getSearchHistory() {
        return AppPreferences.INSTANCE.getSearchHistoryObservable();
    }

    /**
     * Emits the list held in preferences under the popular-keywords entry, the same entry that
     * getPopularKeywords saves into.
     */
    public Observable<List<String>> getRecentKeywords() {
        return AppPreferences.INSTANCE.getPopularKeywordsObservable();
    }

    public Observable<List<String>> getPopularKeywords() {
        // Each fetched list is cut to at most five keywords and saved to preferences by doOnNext
        // before it reaches the subscriber.
        return getSearchService().getTopKeyword(Collections.emptyMap())
                .map(TopKeywordBodyExtractor.INSTANCE)
                .map(TopKeywordsMapper.INSTANCE)
                .doOnNext(KeywordsSaver.INSTANCE);
    }

    public Completable addSearchHistory(String query) {
        // Only this write moves to the io scheduler. The remove and clear actions run on whichever
        // thread subscribes.
        return Completable.fromAction(new AddSearchHistoryAction(query)).subscribeOn(Schedulers.io());
    }

    public Completable removeSearchHistory(String query) {
        return Completable.fromAction(new RemoveSearchHistoryAction(query));
    }

    public Completable clearSearchHistory() {
        return Completable.fromAction(ClearSearchHistoryAction.INSTANCE);
    }

    public Observable<ListResult<AcroContent>> searchContents(String query, String category, int page) {
        // LinkedHashMap keeps the three parameters in insertion order, and page is boxed to an
        // Integer.
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("searchVal", query);
        params.put("searchGroup", category);
        params.put("pageNo", page);
        // Every returned item is tagged with the query before subscribers see the list.
        return getSearchService().search(params)
                .map(SearchContentBodyExtractor.INSTANCE)
                .doOnNext(new SearchResultKeywordTagger(query));
    }
}
