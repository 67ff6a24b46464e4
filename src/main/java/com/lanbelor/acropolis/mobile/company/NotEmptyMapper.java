/*
 * Maps a login user id to whether it has any characters: a zero-length id gives false, and an id
 * of one or more characters gives true.
 */
package com.lanbelor.acropolis.mobile.company;

import io.reactivex.functions.Function;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;

final class NotEmptyMapper<T, R> implements Function<String, Boolean> {

    public static final NotEmptyMapper INSTANCE = new NotEmptyMapper();

    @Override
    public final Boolean apply(@NotNull String it) {
        Intrinsics.checkNotNullParameter(it, "it");
        return it.length() > 0;
    }
}
