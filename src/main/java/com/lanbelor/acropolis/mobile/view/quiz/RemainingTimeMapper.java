/*
 * Maps an elapsed-second tick to the seconds left before one item's answer phase begins, and never
 * returns less than zero.
 */
package com.lanbelor.acropolis.mobile.view.quiz;

import com.lanbelor.acropolis.mobile.model.data.Quiz;

import org.jetbrains.annotations.NotNull;

import io.reactivex.functions.Function;
import kotlin.jvm.internal.Intrinsics;

final class RemainingTimeMapper<T, R> implements Function<Long, Long> {

    final Quiz.Item item;

    RemainingTimeMapper(@NotNull Quiz.Item item) {
        this.item = item;
    }

    @NotNull
    public final Long apply(@NotNull Long it) {
        Intrinsics.checkNotNullParameter(it, "it");
        // With end 30 and answer time 5, tick 20 gives 5 and tick 27 gives 0.
        Long timeLeft = Math.max((long) item.getEndTimeInSec() - it - (long) item.getAnswerTime(), 0L);
        return timeLeft;
    }
}
