/*
 * Builds the KnowledgeQuizApi service for QuizRepository, whose lazy delegate calls invoke only on
 * first use, so every quiz request shares one instance.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.api.ApiFactory;
import com.lanbelor.acropolis.mobile.api.KnowledgeQuizApi;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class QuizServiceFactory extends Lambda<KnowledgeQuizApi> implements Function0<KnowledgeQuizApi> {
    public static final QuizServiceFactory INSTANCE = new QuizServiceFactory();

    QuizServiceFactory() {
        // Zero is the arity, matching Function0's no-argument invoke.
        super(0);
    }

    @NotNull
    @Override
    public final KnowledgeQuizApi invoke() {
        // mask 6 leaves both flags at their declared default values
        return ApiFactory.INSTANCE.createService(KnowledgeQuizApi.class, false, false);
    }

}
