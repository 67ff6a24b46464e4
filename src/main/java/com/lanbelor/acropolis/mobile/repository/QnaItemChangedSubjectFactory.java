package com.lanbelor.acropolis.mobile.repository;

import d.a.c0.b_2;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

/**
 * QnaRepository's lazy delegate invokes this once, so every watchQnaItem caller shares the
 * returned instance.
 */
final class QnaItemChangedSubjectFactory extends Lambda implements Function0<b_2<String>> {
    public static final QnaItemChangedSubjectFactory INSTANCE = new QnaItemChangedSubjectFactory();

    QnaItemChangedSubjectFactory() {
        super(0);
    }

    @NotNull
    @Override
    public final b_2<String> invoke() {
        return b_2.H0();
    }
}
