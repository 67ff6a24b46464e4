/*
 * Wraps a content ranking list in a ContentResult, keeping the items and copying the indate, start
 * and end times of the last item.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.model.data.Ranking;

import io.reactivex.functions.Function;

import kotlin.collections.CollectionsKt;

final class ContentListToResult implements Function<ListResult<Ranking.Content>, Ranking.ContentResult> {
    public static final ContentListToResult INSTANCE = new ContentListToResult();

    @Override
    public Ranking.ContentResult apply(ListResult<Ranking.Content> it) {
        // With no items, lastOrNull yields null, so all three dates are null instead of an
        // exception being thrown.
        Ranking.Content last = CollectionsKt.lastOrNull(it.getItems());
        Ranking.Content lastForStart = CollectionsKt.lastOrNull(it.getItems());
        Ranking.Content lastForEnd = CollectionsKt.lastOrNull(it.getItems());
        return new Ranking.ContentResult(
                it.getItems(),
                last != null ? last.getIndate() : null,
                lastForStart != null ? lastForStart.getStartDatetime() : null,
                lastForEnd != null ? lastForEnd.getEndDatetime() : null
        );
    }
}
