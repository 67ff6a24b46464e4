/*
 * When called, answers whether the server clock is no more than 10 seconds past the quiz start; a
 * null quiz info gives false.
 */
package com.lanbelor.acropolis.mobile.view.quiz;

import com.lanbelor.acropolis.mobile.model.data.Live;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

final class JoinWindowChecker<V> implements Callable<Boolean> {

    final Live.QuizInfo quizInfo;

    JoinWindowChecker(@Nullable Live.QuizInfo quizInfo) {
        this.quizInfo = quizInfo;
    }

    // 서버 시각 기준으로 퀴즈 시작 후 10초 이내인지 확인한다
    @NotNull
    public final Boolean call() {
        boolean withinWindow = false;
        Live.QuizInfo quizInfo = this.quizInfo;
        if (quizInfo != null) {
            // Shifts the device clock onto the server clock: if the server read 2000 ms more than
            // the device when the info was taken, 2000 ms is added to now.
            long serverTimeOffset = quizInfo.getServerTime().getTime() - quizInfo.getLocalTime().getTime();
            long now = System.currentTimeMillis();
            // toSeconds truncates, so 10.9 s past the start gives 10 and still counts; any moment
            // before the start is negative and also counts.
            long currentByStartTime = TimeUnit.MILLISECONDS.toSeconds(now + serverTimeOffset - quizInfo.getStartTime().getTime());
            withinWindow = currentByStartTime <= 10L;
        }
        return withinWindow;
    }
}
