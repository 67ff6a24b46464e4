/*
 * Wraps the quiz endpoints of KnowledgeQuizApi behind a singleton whose service is created lazily
 * on the first call. Each method builds a parameter map, sends one request and turns the Retrofit
 * response into a model with a matching mapper class. The two detail fetches also run an items
 * validator, so an empty quiz becomes an error. No state other than the lazy service is kept
 * between calls.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.Quiz;
import com.lanbelor.acropolis.mobile.api.KnowledgeQuizApi;

import io.reactivex.Completable;
import io.reactivex.Observable;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import org.jetbrains.annotations.NotNull;

import java.util.List;
import java.util.Map;

public final class QuizRepository {

    @NotNull
    private static final Lazy service$delegate = LazyKt.lazy(QuizServiceFactory.INSTANCE);

    @NotNull
    public static final QuizRepository INSTANCE = new QuizRepository();

    private QuizRepository() {
    }

    //<editor-fold desc="Private">

    private final KnowledgeQuizApi getService() {
        return (KnowledgeQuizApi) service$delegate.getValue();
    }

    //</editor-fold>

    @NotNull
    public final Observable<Quiz.JoinResult> fetchKnowledgeQuizJoin(@NotNull String contentId) {
        Map<String, Object> params = MapsKt.mapOf(
                TuplesKt.to("contentId", contentId)
        );

        // The join data comes from the getKnowledgeQuizResult endpoint and is unwrapped by
        // KnowledgeQuizJoinMapper.
        return getService()
                .getKnowledgeQuizResult(params)
                .map(KnowledgeQuizJoinMapper.INSTANCE);
    }

    @NotNull
    public final Completable submitKnowledgeAnswers(@NotNull String contentId, @NotNull List<String> userAnswers) {
        Map<String, Object> params = MapsKt.mapOf(
                TuplesKt.to("contentId", contentId),
                TuplesKt.to("userAnswers", userAnswers)
        );

        // The response body is discarded, so subscribers only learn whether the submission
        // completed or failed.
        return getService()
                .addKnowledgeQuiz(params)
                .ignoreElements();
    }

    @NotNull
    public final Observable<Quiz.Result> submitLiveQuizAnswers(int orderNum, @NotNull List<String> userAnswers) {
        // Live answers are keyed by orderNum instead of a content id, and the graded Quiz.Result
        // is returned.
        Map<String, Object> params = MapsKt.mapOf(
                TuplesKt.to("orderNum", orderNum),
                TuplesKt.to("userAnswers", userAnswers)
        );

        return getService()
                .addLiveQuiz(params)
                .map(LiveQuizResultMapper.INSTANCE);
    }

    @NotNull
    public final Observable<Quiz.Detail> getKnowledgeQuiz(@NotNull String contentId) {
        Map<String, Object> params = MapsKt.mapOf(
                TuplesKt.to("contentId", contentId)
        );

        // The validator runs after mapping, so a response with no items reaches subscribers as an
        // AppError rather than as a Detail.
        return getService().getKnowledgeQuiz(params)
                .map(KnowledgeQuizDetailMapper.INSTANCE)
                .doOnNext(KnowledgeQuizItemsValidator.INSTANCE);
    }

    @NotNull
    public final Observable<Quiz.Detail> fetchLiveQuiz() {
        // The live quiz call takes no parameters, so an empty map is sent.
        Map<String, Object> params = MapsKt.emptyMap();
        return getService().getQuiz(params)
                .map(LiveQuizDetailMapper.INSTANCE)
                .doOnNext(LiveQuizItemsValidator.INSTANCE);
    }

}
