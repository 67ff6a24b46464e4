/*
 * Maps a string to true when it has at least one character and to false when it is empty; a null
 * input throws from the Kotlin null check.
 */
package com.lanbelor.acropolis.mobile.view.openclass;

import io.reactivex.functions.Function;
import kotlin.jvm.internal.Intrinsics;

final class IsNotEmptyMapper<T, R> implements Function<String, Boolean> {
    public static final IsNotEmptyMapper INSTANCE = new IsNotEmptyMapper();

    IsNotEmptyMapper() {
    }

    @Override
    public final Boolean apply(String str) {
        Intrinsics.checkNotNullParameter(str, "it");
        return str.length() > 0;
    }
}
