/*
 * Supplies the PublishSubject that OpenClassRepository creates through Kotlin lazy, once, on the
 * first getChangedSubject call.
 */
package com.lanbelor.acropolis.mobile.repository;

import io.reactivex.subjects.PublishSubject;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

final class ChangedSubjectFactory implements Function0<PublishSubject<Unit>> {
    public static final ChangedSubjectFactory INSTANCE = new ChangedSubjectFactory();

    @Override
    public PublishSubject<Unit> invoke() {
        return PublishSubject.create();
    }
}
