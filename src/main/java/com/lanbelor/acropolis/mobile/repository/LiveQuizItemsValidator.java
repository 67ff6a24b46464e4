/*
 * Fails the live quiz stream when the fetched detail has no items. It runs as a doOnNext step
 * after LiveQuizDetailMapper.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.error.AppError;
import com.lanbelor.acropolis.mobile.model.data.Quiz;

import io.reactivex.functions.Consumer;

import org.jetbrains.annotations.NotNull;

import java.util.Collection;

final class LiveQuizItemsValidator<T> implements Consumer<Quiz.Detail> {

    public static final LiveQuizItemsValidator INSTANCE = new LiveQuizItemsValidator();

    @Override
    public final void accept(@NotNull Quiz.Detail detail) throws AppError {
        Collection<?> items = detail.getItems();
        // Null and empty lists are both rejected, and the thrown AppError replaces the value with
        // the observable's error.
        if (items == null || items.isEmpty()) {
            throw new AppError("data_empty", "Live quiz items is empty.");
        }
    }
}
