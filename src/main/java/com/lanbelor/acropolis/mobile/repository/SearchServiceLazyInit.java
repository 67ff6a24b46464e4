/*
 * Builds the search API client through ApiFactory. It is handed to Kotlin's lazy, so invoke runs
 * only when SearchRepository first needs the service.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.api.ApiFactory;
import com.lanbelor.acropolis.mobile.api.SearchApi;

import kotlin.jvm.functions.Function0;

final class SearchServiceLazyInit implements Function0<SearchApi> {
    public static final SearchServiceLazyInit INSTANCE = new SearchServiceLazyInit();

    @Override
    public SearchApi invoke() {
        // mask 6: both boolean flags take their default values
        return ApiFactory.INSTANCE.createService(SearchApi.class, false, false);
    }
}
