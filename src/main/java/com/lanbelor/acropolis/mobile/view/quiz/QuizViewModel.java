/*
 * Drives two quiz flows and publishes their progress through subjects the view subscribes to: a
 * knowledge quiz that the view steps through (QuizProgress), and a live quiz paced by a one-second
 * timer on the server clock (QuizTimer). Both flows fetch a quiz detail from QuizRepository,
 * record answers on its items by quiz number, submit the answers, score them locally and signal
 * completion through completionSubject. The live flow maps each tick to a phase (waiting, one
 * item, submitting) and emits on configSubject, itemSubject or submitSubject only when the phase
 * changes. The tick listener and the live timer go into one CompositeDisposable, which onCleared
 * disposes.
 */
package com.lanbelor.acropolis.mobile.view.quiz;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.AndroidViewModel;

import com.lanbelor.acropolis.mobile.error.AppError;
import com.lanbelor.acropolis.mobile.repository.QuizRepository;
import com.lanbelor.acropolis.mobile.model.data.Live;
import com.lanbelor.acropolis.mobile.model.data.Quiz;
import com.lanbelor.acropolis.mobile.util.DebugLog;

import org.jetbrains.annotations.NotNull;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.rxkotlin.DisposableKt;
import io.reactivex.subjects.BehaviorSubject;
import io.reactivex.subjects.PublishSubject;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

public final class QuizViewModel extends AndroidViewModel {

    /**
     * The behavior subjects replay their latest value to a view that subscribes late, while
     * showResultSubject only reaches subscribers that are already present.
     */
    private final BehaviorSubject<Quiz.Config> configSubject;
    private final BehaviorSubject<Quiz.Item> itemSubject;
    private final BehaviorSubject<Unit> submitSubject;
    private final BehaviorSubject<Unit> completionSubject;
    private final PublishSubject<Boolean> showResultSubject;

    /**
     * Each flow object is built on first access and reused afterwards; QuizTimer's constructor
     * starts listening to ticks, so that subscription exists only once getLiveQuiz has been
     * called.
     */
    private final Lazy<QuizProgress> progressLazy;
    private final Lazy<QuizTimer> timerLazy;

    private final CompositeDisposable disposables = new CompositeDisposable();

    public QuizViewModel(@NonNull Application application) {
        super(application);

        configSubject = BehaviorSubject.create();
        itemSubject = BehaviorSubject.create();
        submitSubject = BehaviorSubject.create();
        completionSubject = BehaviorSubject.create();
        showResultSubject = PublishSubject.create();

        progressLazy = LazyKt.lazy(QuizProgress::new);
        timerLazy = LazyKt.lazy(QuizTimer::new);
    }

    @NonNull
    public QuizProgress getProgress() {
        return progressValue();
    }

    @NonNull
    public QuizTimer getLiveQuiz() {
        return timerValue();
    }

    private QuizProgress progressValue() {
        return progressLazy.getValue();
    }

    private QuizTimer timerValue() {
        return timerLazy.getValue();
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Disposes the tick listener and any running live timer, so no subject is fed after the
        // view model is gone.
        disposables.dispose();
    }

    // Internal helper: compute score
    @NonNull
    private Quiz.Result scoreAnswers(@NonNull List<? extends Quiz.Item> items) {
        int correct = 0;

        for (@NonNull Quiz.Item n : items) {
            String answer = n.getAnswer();
            String userAnswer = n.getUserAnswer();
            if (Intrinsics.areEqual(answer, userAnswer)) {
                correct++;
            }
        }

        int total = items.size();
        return new Quiz.Result(null, correct, total, correct == total);
    }

    @NonNull
    public Observable<Quiz.Config> getConfigObservable() {
        return configSubject;
    }

    @NonNull
    public Observable<Quiz.Item> getItemObservable() {
        return itemSubject;
    }

    @NonNull
    public Observable<Unit> getSubmitObservable() {
        return submitSubject;
    }

    @NotNull
    public final Observable<Unit> getCompletionObservable() {
        return completionSubject;
    }

    @NotNull
    public final Observable<Boolean> getShowAnswerResult() {
        // Uses distinct, not distinctUntilChanged, so each subscriber sees true and false at most
        // once each: false, true, false arrives as false, true.
        Observable<Boolean> distinct = showResultSubject.distinct();
        Intrinsics.checkNotNullExpressionValue(distinct, "mShowQuizAnswerResult.distinct()");
        return distinct;
    }

    @NotNull
    public final Observable<Boolean> isStartWindow(@Nullable Live.QuizInfo quizInfo) {
        // fromCallable defers the clock check until each subscription, and any exception from that
        // check becomes false.
        Observable<Boolean> source = Observable.fromCallable((Callable<Boolean>) new JoinWindowChecker(quizInfo));
        Observable<Boolean> boolX = source.onErrorReturn(ErrorToFalseMapper.INSTANCE);
        Intrinsics.checkNotNullExpressionValue(boolX, "Observable.fromCallable …}.onErrorReturn { false }");
        return boolX;
    }

    public final class QuizProgress {


        /**
         * Set from the detail emitted by joinByContentId; advance, selectAnswer and addResult all
         * read it, and addResult fails while it is still null.
         */
        private Quiz.Detail detail;
        private Quiz.Result result;
        /**
         * Index into detail's items of the item last emitted; it is reset to -1 so the first
         * advance emits item 0.
         */
        private int index;

        /**
        * 퀴즈에 참여하고 퀴즈를 조회한다
         */
        @NotNull
        public final Observable<Quiz.Detail> joinByContentId(@NotNull final String contentId) {
            Intrinsics.checkNotNullParameter(contentId, "contentId");

            // 참여했다면 퀴즈를 요청한다. 참여하지 못했다면 채점 결과를 구성하고 퀴즈를 종료한다.
            Observable<Quiz.Detail> observable = QuizRepository.INSTANCE
                    .fetchKnowledgeQuizJoin(contentId)
                    .flatMap(joinResult -> {
                        // Branches on the join response: null or empty items lead to fetching the
                        // quiz, while non-empty items are scored, stored as result, and end the
                        // stream with AppError 200032.
                        Collection<?> joinedItems = joinResult.getItems();
                        boolean notJoined = joinedItems == null || joinedItems.isEmpty();
                        Observable<Quiz.Detail> detailObservable;
                        if(notJoined) {
                            // 퀴즈 참여에 성공하면 퀴즈 조회로 진행한다
                            detailObservable = QuizRepository.INSTANCE.getKnowledgeQuiz(contentId);
                        } else {
                            // 퀴즈 참여에 실패하면 현재까지 채점된 내용을 결과로 표시하고 종료한다
                            Quiz.Result scored = scoreAnswers(joinResult.getItems());
                            result = scored;

                            AppError error = new AppError("200032", "Already joined quiz.");
                            detailObservable = Observable.error(error);
                        }
                        return detailObservable;
                    })
                    .doAfterNext(receivedDetail -> {
                        detail = receivedDetail;
                        index = -1;
                        advance();
                    })
                    .doOnError(processingFailure -> completionSubject.onNext(Unit.INSTANCE));
            Intrinsics.checkNotNullExpressionValue(observable, "QuizRepository.fetchKnow…zCompleted.onNext(Unit) }");
            return observable;
        }

        /**
         * Steps forward and emits the item at the new index; past the last item, or with no
         * detail, it emits on submitSubject instead. With 3 items, indexes 0 to 2 emit items and
         * index 3 emits submit.
         */
        public void advance() {
            index++;
            Quiz.Detail t = detail;
            List<Quiz.Item> items;
            Quiz.Item nextItem;
            if(t == null || (items = t.getItems()) == null){
                nextItem = null;
            } else {
                Quiz.Item targetItem = CollectionsKt.getOrNull(items, index);
                nextItem = targetItem;
            }

            if (nextItem != null) {
                itemSubject.onNext(nextItem);
            } else {
                submitSubject.onNext(Unit.INSTANCE);
            }
        }

        /**
         * Sets the answer on the first item whose quiz number matches; an unknown number or a
         * missing detail changes nothing.
         */
        public void selectAnswer(@NonNull String quizNum, @NonNull String userAnswer) {
            Quiz.Detail t = detail;
            if (t != null && t.getItems() != null) {
                Iterator iterator = t.getItems().iterator();
                Object o;
                do {
                    if (!iterator.hasNext()) {
                        o = null;
                        break;
                    }
                    o = iterator.next();
                } while (!Intrinsics.areEqual(((Quiz.Item) o).getQuizNum(), quizNum));
                Quiz.Item targetItem = (Quiz.Item) o;
                if (targetItem != null) {
                    targetItem.setUserAnswer(userAnswer);
                }
            }
        }

        public void submitAnswer() {
            // Only pushes true to the answer-result stream; nothing is sent to the repository
            // here.
            showResultSubject.onNext(true);
        }

        @NonNull
        public Observable<Quiz.Result> getResult() {
            // Reads result at subscription time; before any join or scoring it is null, which
            // RxJava 2's fromCallable delivers as an error.
            return Observable.fromCallable(() -> result);
        }

        // 답안을 제출한 뒤 채점 결과를 반환한다
        @NonNull
        public Observable<Quiz.Result> addResult() {
            // Order matters: answers are collected and submitted first, and only after the submit
            // completes are they scored locally and stored as result, then completion is
            // signalled. Unanswered items are sent as empty strings so the list keeps one entry
            // per item.
            final Observable<Quiz.Result> submit =
                    Observable
                            .fromCallable(() -> {
                                List<String> userAnswers = new ArrayList<>();
                                for (Quiz.Item q : detail.getItems()) {
                                    userAnswers.add(q.getUserAnswer() != null ? q.getUserAnswer() : "");
                                }
                                return userAnswers;
                            })
                            .flatMapCompletable(
                                    userAnswers -> QuizRepository.INSTANCE.submitKnowledgeAnswers(detail.getConfig().getContentId(), userAnswers))
                            .andThen(Observable.fromCallable(() -> {
                                Quiz.Result mineQuizResult = scoreAnswers(detail.getItems());
                                result = mineQuizResult;
                                // 채점 결과를 저장한다
                                return mineQuizResult;
                            }))
                            .doOnNext(quizResult -> completionSubject.onNext(Unit.INSTANCE));

            Intrinsics.checkNotNullExpressionValue(submit, "Observable\n             …zCompleted.onNext(Unit) }");
            return submit;
        }
    }

    public final class QuizTimer {

        // 전체 퀴즈 진행 시간(초)
        private long totalSeconds;
        /**
         * phase is "none" before the first tick, "wait" before the start or after a late join, a
         * quiz number while that item runs, and "submit" once no item remains; subjects are fed
         * only when it changes.
         */
        private String phase = "none";
        private long serverOffset;

        /**
         * detailSubject holds the live quiz detail, tickSubject the signed seconds since the
         * start, and elapsedSubject the seconds still left before the start.
         */
        private final BehaviorSubject<Quiz.Detail> detailSubject;
        private final BehaviorSubject<Long> tickSubject;
        private final BehaviorSubject<Long> elapsedSubject;
        private final BehaviorSubject<Unit> endSubject;

        /**
         * The running interval subscription, kept so replaceTimer can take it out of disposables
         * before another starts.
         */
        @Nullable
        private Disposable timerSubscription;

        public QuizTimer() {
            detailSubject = BehaviorSubject.create();
            elapsedSubject = BehaviorSubject.create();
            tickSubject = BehaviorSubject.create();
            endSubject = BehaviorSubject.create();
            phase = "none";

            // Subscribes to ticks at construction, so this listener is in place before startTimer
            // pushes the first tick.
            observeElapsed();
        }

        @NotNull
        public final Observable<Quiz.Detail> fetchDetail() {
            // Each emitted detail is laid out before it is timed, because startTimer reads the
            // config from detailSubject; a failed fetch signals completion.
            Observable<Quiz.Detail> stream = QuizRepository.INSTANCE
                    .fetchLiveQuiz()
                    .doOnNext(quiz -> {
                        prepareDetail(quiz);
                        startTimer();
                    })
                    .doOnError(error -> completionSubject.onNext(Unit.INSTANCE));
            Intrinsics.checkNotNullExpressionValue(stream, "QuizRepository.fetchLive…zCompleted.onNext(Unit) }");
            return stream;
        }

        @NotNull
        public final Observable<Quiz.Config> observeConfig() {
            BehaviorSubject<Quiz.Detail> behaviorSubject = detailSubject;
            Observable<Quiz.Config> map = behaviorSubject.map(ConfigMapper.INSTANCE);
            Intrinsics.checkNotNullExpressionValue(map, "mLiveQuiz.map { it.config }");
            return map;
        }

        @NotNull
        public final Observable<Unit> observeEnterClosed() {
            return endSubject;
        }

        @NotNull
        public final Observable<Long> observeStartLeftTime() {
            return elapsedSubject;
        }

        @NotNull
        public final Observable<Long> remainingTo(@NotNull Quiz.Item target) {
            Intrinsics.checkNotNullParameter(target, "item");
            // Turns each tick into the seconds left for target; the result stream gets true once
            // that reaches 0 and false before.
            Observable<Long> source = tickSubject.map(new RemainingTimeMapper<>(target)).doOnNext(timeLeft -> {
                showResultSubject.onNext(timeLeft <= 0);
            });
            Intrinsics.checkNotNullExpressionValue(source, "mQuizElapsedTimeInSec\n  …rResult.onNext(it <= 0) }");
            return source;
        }

        @NotNull
        public final Observable<Quiz.Result> addResult() {
            // Same steps as the manual flow, except that it reads the detail from detailSubject,
            // submits by the config's order number, and fills the server's result object with the
            // local counts.
            Observable<Quiz.Result> results = Observable.fromCallable(() -> {
                List<String> userAnswers = new ArrayList<String>();
                Quiz.Detail detailX = detailSubject.getValue();
                Intrinsics.checkNotNull(detailX);
                for (Iterator<Quiz.Item> iterator = detailX.getItems().iterator(); iterator.hasNext(); ) {
                    Quiz.Item q = iterator.next();
                    String userAnswer = q.getUserAnswer();
                    if (userAnswer == null) {
                        userAnswer = "";
                    }

                    userAnswers.add(userAnswer);
                }
                return userAnswers;
            }).flatMap(
                    userAnswers ->
                            QuizRepository.INSTANCE.submitLiveQuizAnswers(detailSubject.getValue().getConfig().getOrderNum(), userAnswers)
            ).map(quizResult -> {
                int correctCount = 0;
                Quiz.Detail detailX = detailSubject.getValue();
                for (Quiz.Item q : detailX.getItems()) {
                    String answer = q.getAnswer();
                    String userAnswer = q.getUserAnswer();

                    if (Intrinsics.areEqual(answer, userAnswer)) {
                        correctCount++;
                    }
                }
                quizResult.setCorrectCount(correctCount);
                // pass is set only when every item matches, so 3 of 3 passes and 2 of 3 does not.
                quizResult.setQuizItemCount(detailX.getItems().size());
                boolean allCorrect = quizResult.getCorrectCount() == quizResult.getQuizItemCount();
                quizResult.setPass(allCorrect);
                return quizResult;
            }).doOnNext(quizResult -> completionSubject.onNext(Unit.INSTANCE));
            return results;
        }

        /**
         * Same lookup as selectAnswer, against the live detail; items are changed in place, so
         * addResult sees the new answer.
         */
        public void recordAnswer(@NonNull String quizNum, @NonNull String userAnswer) {
            Quiz.Detail t = detailSubject.getValue();
            if (t != null && t.getItems() != null) {
                Iterator iterator = t.getItems().iterator();
                Object o;
                do {
                    if (!iterator.hasNext()) {
                        o = null;
                        break;
                    }
                    o = iterator.next();
                } while (!Intrinsics.areEqual(((Quiz.Item) o).getQuizNum(), quizNum));
                Quiz.Item targetItem = (Quiz.Item) o;
                if (targetItem != null) {
                    targetItem.setUserAnswer(userAnswer);
                }
            }
        }

        /**
         * CompositeDisposable.remove also disposes the old timer, so passing null simply stops the
         * current one.
         */
        private void replaceTimer(@Nullable Disposable next) {
            Disposable prev = timerSubscription;
            if (prev != null) {
                disposables.remove(prev);
            }

            if (next != null) {
                disposables.add(next);
            }

            timerSubscription = next;
        }

        private void prepareDetail(Quiz.Detail data) {
            // 서버와 클라이언트 시간 차이 계산
            serverOffset = data.getConfig().getSysDatetime().getTime() - System.currentTimeMillis();

            // 각 퀴즈 아이템의 시작/끝 시간 세팅
            int currentTime = 0;
            // Every item gets 10 s of question and 5 s of answer, laid end to end: three items
            // span 0–15, 15–30 and 30–45, giving totalSeconds 45.
            for (Quiz.Item item : data.getItems()) {
                item.setQuizTime(10);
                item.setAnswerTime(5);
                item.setStartTimeInSec(currentTime);
                item.setEndTimeInSec(currentTime + item.getQuizTime() + item.getAnswerTime());
                currentTime = item.getEndTimeInSec();
            }
            totalSeconds = currentTime;

            // detail 갱신
            detailSubject.onNext(data);
        }

        private void observeElapsed() {
            // Maps each signed tick to a phase; before the start it enters wait once and
            // republishes the config.
            Disposable d = tickSubject.subscribe(elapsed -> {
                // elapsed < 0 : 퀴즈 시작 전 대기
                if (elapsed < 0) {
                    if (!Intrinsics.areEqual(phase, "wait")) {
                        phase = "wait";
                        configSubject.onNext(detailSubject.getValue().getConfig());
                    }
                } else if (Intrinsics.areEqual(phase, "none") && elapsed > 10) {
                    // Reached while phase is still "none", that is when the first tick already
                    // lies more than 10 s past the start: the phase becomes wait, the view is told
                    // entry has closed and the quiz is complete, and the timer is stopped.
                    phase = "wait";
                    configSubject.onNext(detailSubject.getValue().getConfig());
                    endSubject.onNext(Unit.INSTANCE);
                    completionSubject.onNext(Unit.INSTANCE);
                    onEndReached();
                } else {
                    // Emits the item whose window holds the tick, once per item; with the layout
                    // above tick 15 picks the second item, and tick 45 finds none, so the phase
                    // becomes submit.
                    Quiz.Item current = findItemAt(elapsed);
                    if (current != null) {
                        if (!Intrinsics.areEqual(phase, current.getQuizNum())) {
                            phase = current.getQuizNum();
                            itemSubject.onNext(current);
                        }
                    } else {
                        // current == null : 답안 제출 중 상태로 설정한다
                        if (!Intrinsics.areEqual(phase, "submit")) {
                            phase = "submit";
                            submitSubject.onNext(Unit.INSTANCE);
                        }
                    }
                }
            });
            DisposableKt.addTo(d, disposables);
        }

        private void startTimer() {
            // Stops any previous timer first, so a second fetched detail does not leave two
            // intervals ticking.
            replaceTimer(null);
            Quiz.Config config = detailSubject.getValue().getConfig();

            // Fires at once and then every second; a tick is pushed only while the config has a
            // start time.
            Disposable currentTimer = Observable.interval(0L, 1L, TimeUnit.SECONDS).subscribe((count) -> {
                DebugLog.INSTANCE.debug("QuizViewModel", "Timer count=" + count + ", total=" + totalSeconds + ", elapsed="
                        + secondsSince(config));
                Number elapsedValue = secondsSince(config);
                if (elapsedValue != null) {
                    long elapsed = elapsedValue.longValue();
                    // elapsedSubject gets the seconds until the start and 0 afterwards: 30 s
                    // before the start gives tick -30 and a left time of 30.
                    elapsedSubject.onNext(Math.abs(Math.min(elapsed, 0L)));
                    tickSubject.onNext(elapsed);
                    // The timer stops only on a tick exactly equal to totalSeconds.
                    stopAtEnd(elapsed);
                }
            });
            replaceTimer(currentTimer);
        }

        private void onEndReached() {
            // Passes totalSeconds itself, so the check in stopAtEnd always holds and the timer is
            // stopped.
            stopAtEnd(totalSeconds);
        }

        private void stopAtEnd(long elapsed) {
            if (elapsed == totalSeconds) {
                replaceTimer(null);
            }
        }

        private final long currentServerTime() {
            return System.currentTimeMillis() + serverOffset;
        }

        @Nullable
        private final Quiz.Item findItemAt(long elapsedSeconds) {
            Quiz.Detail q = detailSubject.getValue();
            if (q != null) {
                Iterable items = q.getItems();
                if (items != null) {
                    Iterator iterator = items.iterator();
                    Object element;
                    do {
                        if (!iterator.hasNext()) {
                            return null;
                        }

                        element = iterator.next();
                    } while (((Quiz.Item) element).getEndTimeInSec() <= elapsedSeconds);

                    return (Quiz.Item) element;
                }
            }
            return null;
        }


        @Nullable
        private final Long secondsSince(Quiz.Config config) {
            Date startDatetime = config.getStartDatetime();
            Long answer = startDatetime != null
                    ? TimeUnit.MILLISECONDS.toSeconds(this.currentServerTime() - startDatetime.getTime()) : null;
            return answer;
        }

        /**
         * True before the start and after a late join.
         */
        public final boolean isWaiting() {
            return Intrinsics.areEqual(phase, "wait");
        }
    }
}
