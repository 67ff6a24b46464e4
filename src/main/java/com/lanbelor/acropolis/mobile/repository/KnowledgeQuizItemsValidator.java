/*
 * Fails the knowledge quiz stream when the mapped detail has no items. It runs as a doOnNext step
 * after KnowledgeQuizDetailMapper, so an empty quiz reaches subscribers as an error instead of a
 * value.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.error.AppError;
import com.lanbelor.acropolis.mobile.model.data.Quiz;

import io.reactivex.functions.Consumer;

import org.jetbrains.annotations.NotNull;

import java.util.Collection;

final class KnowledgeQuizItemsValidator<T> implements Consumer<Quiz.Detail> {

    public static final KnowledgeQuizItemsValidator INSTANCE = new KnowledgeQuizItemsValidator();

    @Override
    public final void accept(@NotNull Quiz.Detail detail) throws AppError {
        Collection<?> items = detail.getItems();
        // Both a null and an empty list fail, and the thrown AppError becomes the observable's
        // error.
        if (items == null || items.isEmpty()) {
            throw new AppError("data_empty", "Knowledge quiz items is empty.");
        }
    }
}
