/*
 * Turns any throwable into false, so an onErrorReturn over a boolean stream ends with false
 * instead of an error; a null input throws.
 */
package com.lanbelor.acropolis.mobile.view.quiz;

import org.jetbrains.annotations.NotNull;

import io.reactivex.functions.Function;
import kotlin.jvm.internal.Intrinsics;

final class ErrorToFalseMapper<T, R> implements Function<Throwable, Boolean> {

    public static final ErrorToFalseMapper INSTANCE = new ErrorToFalseMapper();

    ErrorToFalseMapper() {
    }

    @NotNull
    public final Boolean apply(@NotNull Throwable it) {
        Intrinsics.checkNotNullParameter(it, "it");
        return false;
    }
}
