/*
 * Marks each user in a fetched honorable ranking list as honorable, and sets the self flag when
 * the user's ID equals the logged-in user's ID; RankingViewModel runs it on the result through
 * doOnSuccess.
 */
package com.lanbelor.acropolis.mobile.view.ranking;

import com.lanbelor.acropolis.mobile.repository.UserRepository;
import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.model.data.Ranking;

import io.reactivex.functions.Consumer;
import kotlin.jvm.internal.Intrinsics;

final class HonorableMarker<T> implements Consumer<ListResult<Ranking.User>> {

    // RankingViewModel.fetchHonorableUsers 에서 사용하는 싱글톤
    public static final HonorableMarker INSTANCE = new HonorableMarker();

    @Override
    public final void accept(ListResult<Ranking.User> result) { // Honorable User 여부 마킹
        for (Ranking.User user : result.getItems()) {
            // Intrinsics.areEqual compares null-safely, so two null IDs also count as self.
            user.setSelf(Intrinsics.areEqual(user.getUserId(), UserRepository.INSTANCE.getLoginUserId()));
            user.setHonorable(true);
        }
    }
    
}
