package com.lanbelor.acropolis.mobile.view.ranking;

import androidx.lifecycle.ViewModel;

import com.lanbelor.acropolis.mobile.repository.RankingRepository;
import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.model.data.Ranking;

import java.util.List;

import io.reactivex.Single;
import io.reactivex.functions.Consumer;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

/**
 * Passes repository calls through as Singles. The two user fetches first set flags on every item,
 * then hand the result to subscribers.
 */
public final class RankingViewModel extends ViewModel {

    /**
     * doOnSuccess changes the items in place and runs only on success. Errors pass through
     * untouched.
     */
    @NotNull
    public Single<ListResult<Ranking.User>> fetchHonorableUsers() {
        // 명예의 전당 리스트를 가져오기
        Single<ListResult<Ranking.User>> singleUser = RankingRepository.INSTANCE.fetchHonorableUsers();
        
        // 각 항목에 본인 여부와 명예의 전당 여부를 표시
        Single<ListResult<Ranking.User>> singleUserResult = singleUser.doOnSuccess((Consumer)HonorableMarker.INSTANCE);
        Intrinsics.checkNotNullExpressionValue(singleUserResult, "RankingRepository.fetchH…      }\n                }");
        
        return singleUserResult;
    }

    /**
     * Like fetchHonorableUsers, but only the self flag is set. The honorable flag stays as the
     * repository returned it.
     */
    @NotNull
    public Single<Ranking.UserResult> fetchUserRanking() {
        // 유저 랭킹 가져오기
        Single<Ranking.UserResult> singleUserResult = RankingRepository.INSTANCE.fetchUserRanking();
        
        // 각 항목이 로그인 유저 본인인지 표시
        Single<Ranking.UserResult> singleResult = singleUserResult.doOnSuccess((Consumer)SelfMarker.INSTANCE);
        Intrinsics.checkNotNullExpressionValue(singleResult, "RankingRepository.fetchU…      }\n                }");
        
        return singleResult;
    }

    @NotNull
    public Single<List<Ranking.PopularContent>> fetchPopularContents(@NotNull String type) {
        // Apart from the null check, type is passed through unchanged.
        Intrinsics.checkNotNullParameter(type, "type");
        // 인기 콘텐츠 목록에 대한 Rx 객체를 돌려줌
        
        return RankingRepository.INSTANCE.getPopularContents(type);
        
    }

    @NotNull
    public Single<Ranking.CompanyResult> fetchCompanyRanking() {
        // 회사 랭킹 fetch 한 결과에 대한 Rx 객체를 돌려줌
        return RankingRepository.INSTANCE.getCompanyRanking();
    }

    @NotNull
    public Single<Ranking.ContentResult> fetchContentRanking() {
        // 콘텐츠 랭킹 fetch 한 결과에 대한 Rx 객체를 돌려줌
        return RankingRepository.INSTANCE.getContentRanking();
    }
    
}
