/*
 * Wraps a user ranking list in a UserResult, keeping the items and copying the indate, start and
 * end times of the last user.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.model.data.Ranking;

import io.reactivex.functions.Function;

import kotlin.collections.CollectionsKt;

final class UserListToResult implements Function<ListResult<Ranking.User>, Ranking.UserResult> {
    public static final UserListToResult INSTANCE = new UserListToResult();

    @Override
    public Ranking.UserResult apply(ListResult<Ranking.User> it) {
        // With no users, lastOrNull yields null, so all three dates are null instead of an
        // exception being thrown.
        Ranking.User last = CollectionsKt.lastOrNull(it.getItems());
        Ranking.User lastForStart = CollectionsKt.lastOrNull(it.getItems());
        Ranking.User lastForEnd = CollectionsKt.lastOrNull(it.getItems());
        return new Ranking.UserResult(
                it.getItems(),
                last != null ? last.getIndate() : null,
                lastForStart != null ? lastForStart.getStartDatetime() : null,
                lastForEnd != null ? lastForEnd.getEndDatetime() : null
        );
    }
}
