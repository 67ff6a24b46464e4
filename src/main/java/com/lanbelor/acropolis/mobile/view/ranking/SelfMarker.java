/*
 * Sets the self flag on every user in a fetched user-ranking result, true when the user's ID
 * equals the logged-in user's ID by null-safe comparison; RankingViewModel.fetchUserRanking runs
 * it on success.
 */
package com.lanbelor.acropolis.mobile.view.ranking;

import com.lanbelor.acropolis.mobile.repository.UserRepository;
import com.lanbelor.acropolis.mobile.model.data.Ranking;

import io.reactivex.functions.Consumer;
import kotlin.jvm.internal.Intrinsics;

final class SelfMarker<T> implements Consumer<Ranking.UserResult> {

    // RankingViewModel.fetchUserRanking 에서 사용하는 싱글톤
    public static final SelfMarker INSTANCE = new SelfMarker();

    @Override
    public final void accept(Ranking.UserResult result) {
        for (Ranking.User user : result.getItems()) { // 로그인 유저 본인인지 확인하기 (나의 ID)
            user.setSelf(Intrinsics.areEqual(user.getUserId(), UserRepository.INSTANCE.getLoginUserId()));
        }
    }
    
}
