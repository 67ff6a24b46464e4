/*
 * Supplies the subject that carries ids of changed Q&A items. QnaRepository passes INSTANCE to a
 * Kotlin lazy, so the subject is created once on first use and shared by all watchers.
 */
package com.lanbelor.acropolis.mobile.repository;

import io.reactivex.subjects.PublishSubject;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class QnaItemChangedSubjectFactory extends Lambda<PublishSubject<String>> implements Function0<PublishSubject<String>> {
    public static final QnaItemChangedSubjectFactory INSTANCE = new QnaItemChangedSubjectFactory();

    QnaItemChangedSubjectFactory() {
        super(0);
    }

    @NotNull
    @Override
    public final PublishSubject<String> invoke() {
        // A PublishSubject replays nothing, so subscribers only see ids emitted after they
        // subscribe.
        return PublishSubject.create();
    }
}
