/*
 * Maps a quiz detail to its config so a stream of details can be turned into a stream of configs,
 * and throws if the input is null.
 */
package com.lanbelor.acropolis.mobile.view.quiz;

import com.lanbelor.acropolis.mobile.model.data.Quiz;

import org.jetbrains.annotations.NotNull;

import io.reactivex.functions.Function;
import kotlin.jvm.internal.Intrinsics;

final class ConfigMapper<T, R> implements Function<Quiz.Detail, Quiz.Config> {

    public static final ConfigMapper INSTANCE = new ConfigMapper();

    ConfigMapper() {
    }

    @NotNull
    public final Quiz.Config apply(@NotNull Quiz.Detail it) {
        Intrinsics.checkNotNullParameter(it, "it");
        return it.getConfig();
    }
}
