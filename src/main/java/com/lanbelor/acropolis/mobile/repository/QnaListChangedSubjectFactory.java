/*
 * Supplies the subject that signals a changed Q&A list. QnaRepository wraps INSTANCE in a Kotlin
 * lazy, so one subject is created on first use and shared by every caller.
 */
package com.lanbelor.acropolis.mobile.repository;

import io.reactivex.subjects.PublishSubject;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class QnaListChangedSubjectFactory extends Lambda<PublishSubject<Unit>> implements Function0<PublishSubject<Unit>> {
    public static final QnaListChangedSubjectFactory INSTANCE = new QnaListChangedSubjectFactory();

    QnaListChangedSubjectFactory() {
        super(0);
    }

    @NotNull
    @Override
    public final PublishSubject<Unit> invoke() {
        // A PublishSubject keeps no past events, so a late subscriber misses earlier list changes.
        return PublishSubject.create();
    }

}
