/*
 * Offers ranking data as RxJava Singles. Each one calls a single ranking API endpoint and passes
 * the Retrofit response through the extractor and mapper objects in this package. The API client
 * is built on first use and shared by every call through the one INSTANCE.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.model.data.Ranking;
import com.lanbelor.acropolis.mobile.api.RankingApi;

import io.reactivex.Single;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class RankingRepository {
    public static final RankingRepository INSTANCE = new RankingRepository();
    /**
     * Kotlin's lazy defaults to synchronized mode, so the client is built only once even when
     * several threads ask at the same moment.
     */
    private static final Lazy<RankingApi> rankingService = LazyKt.lazy(RankingServiceLazyInit.INSTANCE);

    private RankingRepository() {}

    private RankingApi getRankingService() {
        return rankingService.getValue();
    }

    public Single<Ranking.CompanyResult> getCompanyRanking() {
        // The empty map sends no extra parameters. The body is extracted before mapping, so a
        // missing body fails before CompanyListToResult runs.
        return getRankingService().getRankingCompanyList(Collections.emptyMap())
                .map(CompanyListBodyExtractor.INSTANCE)
                .map(CompanyListToResult.INSTANCE);
    }

    public Single<Ranking.ContentResult> getContentRanking() {
        return getRankingService().getRankingContentsList(Collections.emptyMap())
                .map(ContentListBodyExtractor.INSTANCE)
                .map(ContentListToResult.INSTANCE);
    }

    public Single<ListResult<Ranking.User>> fetchHonorableUsers() {
        // Honorable users come back as the raw list result, with no mapping step.
        return getRankingService().getRankingHonorUserList(Collections.emptyMap())
                .map(UserListBodyExtractor.INSTANCE);
    }

    public Single<List<Ranking.PopularContent>> getPopularContents(String type) {
        // type is sent as the only request parameter, under the key shown.
        Map<String, Object> params = Collections.singletonMap("splunkType", type);
        return getRankingService().getPopularContent(params)
                .map(PopularContentListMapper.INSTANCE);
    }

    public Single<Ranking.UserResult> fetchUserRanking() {
        // Unlike fetchHonorableUsers, this list is further mapped to a UserResult that carries the
        // dates of the last user.
        return getRankingService().getRankingUserList(Collections.emptyMap())
                .map(UserResultBodyExtractor.INSTANCE)
                .map(UserListToResult.INSTANCE);
    }
}
