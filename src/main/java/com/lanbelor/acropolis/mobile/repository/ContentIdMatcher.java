/*
 * Filters comment-count events by content id. A pair passes when its first element equals the
 * stored id, and every pair passes when the stored id is null.
 */
package com.lanbelor.acropolis.mobile.repository;

import io.reactivex.functions.Predicate;
import kotlin.Pair;
import kotlin.jvm.internal.Intrinsics;

final class ContentIdMatcher<T> implements Predicate<Pair<String, Integer>> {
    ContentIdMatcher(String contentId) {
        this.contentId = contentId;
    }

    @Override
    public final boolean test(Pair<String, Integer> it) {
        return Intrinsics.areEqual(it.getFirst(), contentId) || contentId == null;
    }

    final String contentId;
}
