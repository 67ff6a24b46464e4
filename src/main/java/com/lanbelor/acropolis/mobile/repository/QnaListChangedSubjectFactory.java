package com.lanbelor.acropolis.mobile.repository;

import d.a.c0.b_2;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

/**
 * QnaRepository's lazy delegate invokes this once, so every list watcher and saver shares the
 * returned instance.
 */
final class QnaListChangedSubjectFactory extends Lambda implements Function0<b_2<Unit>> {
    public static final QnaListChangedSubjectFactory INSTANCE = new QnaListChangedSubjectFactory();

    QnaListChangedSubjectFactory() {
        super(0);
    }

    @NotNull
    @Override
    public final b_2<Unit> invoke() {
        return b_2.H0();
    }

}
