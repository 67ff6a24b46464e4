/*
 * Builds the QnaApi service for QnaRepository, whose lazy delegate calls invoke only on first use,
 * so one instance backs every Q&A request.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.api.ApiFactory;
import com.lanbelor.acropolis.mobile.api.QnaApi;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class QnaServiceFactory extends Lambda<QnaApi> implements Function0<QnaApi> {
    public static final QnaServiceFactory INSTANCE = new QnaServiceFactory();

    QnaServiceFactory() {
        // The arity passed to Lambda is zero, matching Function0's no-argument invoke.
        super(0);
    }

    @NotNull
    @Override
    public final QnaApi invoke() {
        // mask 6 leaves both flags at their declared default values
        return ApiFactory.INSTANCE.createService(QnaApi.class, false, false);
    }

}
