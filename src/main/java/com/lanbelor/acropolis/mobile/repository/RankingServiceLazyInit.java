/*
 * Builds the ranking API client through ApiFactory. It is handed to Kotlin's lazy, so invoke runs
 * only when the repository first needs the service.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.api.ApiFactory;
import com.lanbelor.acropolis.mobile.api.RankingApi;

import kotlin.jvm.functions.Function0;

final class RankingServiceLazyInit implements Function0<RankingApi> {
    public static final RankingServiceLazyInit INSTANCE = new RankingServiceLazyInit();

    @Override
    public RankingApi invoke() {
        // mask 6: both boolean flags take their default values
        return ApiFactory.INSTANCE.createService(RankingApi.class, false, false);
    }
}
