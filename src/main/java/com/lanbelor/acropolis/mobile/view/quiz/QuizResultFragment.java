/*
 * Shows how a finished quiz went, for either a knowledge quiz (type 1) or a live quiz (type 2).
 * The factory stores the type and a submit flag as arguments, and onViewCreated reads them to
 * decide whether to submit or only fetch the result through the activity-scoped QuizViewModel.
 * Every request delivers on the main thread to one of two handlers: onResultReceived fills in the
 * pass/fail views, and onSubmitError shows an error state. Unless the error is already-joined,
 * that error state gets a retry action that reruns the same request. Subscriptions are held in a
 * CompositeDisposable and cleared in onDestroyView, together with the view lookup cache.
 */
package com.lanbelor.acropolis.mobile.view.quiz;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.model.data.Quiz;
import com.lanbelor.acropolis.mobile.util.DebugLog;
import com.lanbelor.acropolis.mobile.extensions.ErrorMapperKt;
import com.lanbelor.acropolis.mobile.extensions.TextViewUtilsKt;
import com.lanbelor.acropolis.mobile.view.common.ProgressController;
import com.lanbelor.acropolis.mobile.view.common.ProgressView;

import kotlin.Unit;
import kotlin.jvm.internal.Lambda;

import java.util.HashMap;

public final class QuizResultFragment extends Fragment {
    /**
     * Shared factory; the null argument only selects the public constructor.
     */
    public static final QuizResultFactory Companion = new QuizResultFactory(null);
    /**
     * Maps view ids to looked-up views; created on the first lookup and emptied when the view is
     * destroyed.
     */
    private HashMap _$_findViewCache;
    /**
     * Resolved on first access, from the hosting activity, so it must not be read before the
     * fragment is attached.
     */
    private final kotlin.Lazy viewModel$delegate;
    /**
     * Read once from the arguments on first access and kept for the fragment's lifetime.
     */
    private final kotlin.Lazy quizType$delegate;
    private final kotlin.Lazy withSubmit$delegate;
    /**
     * Holds every request subscription so onDestroyView can dispose them all at once.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

    private final int getQuizType() {
        return ((Number) this.quizType$delegate.getValue()).intValue();
    }

    private final boolean getWithSubmit() {
        return ((Boolean) this.withSubmit$delegate.getValue()).booleanValue();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_quiz_result, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The result layout and the three text views are attached to the progress view before any
        // request starts or any mode is set below.
        ProgressView progressView = (ProgressView) _$_findCachedViewById(ViewIds.progressView);
        ConstraintLayout constraintLayout = (ConstraintLayout) _$_findCachedViewById(ViewIds.resultLayout);
        progressView.attachView(constraintLayout);
        TextView textView = (TextView) _$_findCachedViewById(ViewIds.descTextView);
        progressView.attachView(textView);
        TextView textView2 = (TextView) _$_findCachedViewById(ViewIds.message1TextView);
        progressView.attachView(textView2);
        TextView textView3 = (TextView) _$_findCachedViewById(ViewIds.message2TextView);
        progressView.attachView(textView3);
        // Routing example: newKnowledgeInstance(false) stores 1/false, so only loadKnowledgeResult
        // runs. Type 2 with the submit flag off starts no request and sets no mode;
        // newLiveInstance always stores true.
        int quizType = getQuizType();
        if (quizType == 1) {
            if (getWithSubmit()) {
                submitKnowledgeResult();
            } else {
                loadKnowledgeResult();
            }
        } else if (quizType != 2) {
            // Any type other than 1 or 2, including the 0 that getInt returns when the argument is
            // missing, starts no request and leaves the progress view in progress mode.
            ProgressController.Defaults.setProgressMode$default((ProgressView) _$_findCachedViewById(ViewIds.progressView), false, 1, null);
        } else if (getWithSubmit()) {
            submitLiveResult();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Disposing first stops pending results from reaching handlers that look up views in a
        // hierarchy that is being torn down.
        this.disposables.clear();
        // Without this, the cache would keep views from the destroyed hierarchy and hand them out
        // after the view is recreated.
        _$_clearFindViewByIdCache();
    }

    /**
     * Fragments in the same activity that ask for QuizViewModel get the same instance, so the quiz
     * state is shared with them.
     */
    private final QuizViewModel getViewModel() {
        return (QuizViewModel) this.viewModel$delegate.getValue();
    }

    /**
     * Fetches an existing knowledge result without submitting anything. Unlike the two submit
     * paths, it does not switch the progress view to empty mode first.
     */
    private final void loadKnowledgeResult() {
        DebugLog.instance.debug("QuizResultFragment", "Get knowledge quiz result.");
        io.reactivex.disposables.Disposable subscribe = getViewModel().getProgress().getResult().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<Quiz.Result>() {
            @Override
            public final void accept(Quiz.Result result) {
                onResultReceived(result);
            }
        }, new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                onSubmitError(throwable);
            }
        });
        // Ties the subscription to this view's lifetime; onDestroyView disposes it.
        io.reactivex.rxkotlin.DisposableKt.addTo(subscribe, this.disposables);
    }

    /**
     * Puts the progress view in empty mode, then submits the knowledge result. Success leads to
     * showContent and failure leads to setErrorMode, and both run on the main thread because they
     * touch views.
     */
    private final void submitKnowledgeResult() {
        DebugLog.instance.debug("QuizResultFragment", "Add knowledge quiz result.");
        ProgressController.Defaults.setEmptyMode$default((ProgressView) _$_findCachedViewById(ViewIds.progressView), false, 1, null);
        io.reactivex.disposables.Disposable subscribe = getViewModel().getProgress().addResult().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<Quiz.Result>() {
            @Override
            public final void accept(Quiz.Result result) {
                onResultReceived(result);
            }
        }, new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                onSubmitError(throwable);
            }
        });
        io.reactivex.rxkotlin.DisposableKt.addTo(subscribe, this.disposables);
    }

    /**
     * Same flow as submitKnowledgeResult, but it goes through the view model's live-quiz part.
     */
    private final void submitLiveResult() {
        DebugLog.instance.debug("QuizResultFragment", "Add live quiz result.");
        ProgressController.Defaults.setEmptyMode$default((ProgressView) _$_findCachedViewById(ViewIds.progressView), false, 1, null);
        io.reactivex.disposables.Disposable subscribe = getViewModel().getLiveQuiz().addResult().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<Quiz.Result>() {
            @Override
            public final void accept(Quiz.Result result) {
                onResultReceived(result);
            }
        }, new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public final void accept(Throwable throwable) {
                onSubmitError(throwable);
            }
        });
        io.reactivex.rxkotlin.DisposableKt.addTo(subscribe, this.disposables);
    }

    /**
     * Binds a result from any of the three paths. The pass flag drives the activated state of the
     * layout and the description, and it drives every text choice below.
     */
    private final void onResultReceived(Quiz.Result result) {
        DebugLog.instance.debug("QuizResultFragment", "Added live quiz result. " + result);
        ((ProgressView) _$_findCachedViewById(ViewIds.progressView)).showContent();
        ConstraintLayout constraintLayout = (ConstraintLayout) _$_findCachedViewById(ViewIds.resultLayout);
        constraintLayout.setActivated(result.isPass());
        Group group = (Group) _$_findCachedViewById(ViewIds.participantsGroup);
        // The participants group is shown only when the result carries a user count.
        group.setVisibility(result.getUserCount() != null ? View.VISIBLE : View.GONE);
        TextView textView = (TextView) _$_findCachedViewById(ViewIds.participantsCountTextView);
        Integer userCount = result.getUserCount();
        // A null count leaves the text null, matching the group hidden above; otherwise the count
        // is number-formatted.
        textView.setText(userCount != null ? TextViewUtilsKt.toNumberFormatString(userCount) : null);
        TextView textView2 = (TextView) _$_findCachedViewById(ViewIds.resultCountTextView);
        // The format string gets the correct count and then the total, for example 7 and 10 for
        // seven right out of ten items.
        textView2.setText(getString(R.string.quiz_result_count_format, Integer.valueOf(result.getCorrectCount()), Integer.valueOf(result.getQuizItemCount())));
        TextView textView3 = (TextView) _$_findCachedViewById(ViewIds.descTextView);
        textView3.setActivated(result.isPass());
        textView3.setText(result.isPass() ? R.string.quiz_result_pass_desc : R.string.quiz_thank_you);
        TextView textView4 = (TextView) _$_findCachedViewById(ViewIds.message1TextView);
        // On a pass only the text is set, so the view keeps whatever visibility it already has.
        if (result.isPass()) {
            textView4.setText(R.string.quiz_result_pass_1);
        } else {
            // A failed result hides the first message instead of setting its text.
            textView4.setVisibility(View.GONE);
        }
        ((TextView) _$_findCachedViewById(ViewIds.message2TextView)).setText(result.isPass() ? R.string.quiz_result_pass_2 : R.string.quiz_result_fail);
    }

    /**
     * Handles failures from all three request paths. Besides the already-joined code, any error
     * gets the generic failed-to-save message.
     */
    private final void onSubmitError(Throwable th) {
        DebugLog.instance.errorWithThrowable("QuizResultFragment", "Failed add quiz result.", th);
        String errorCode = ErrorMapperKt.toErrorCode(th);
        // 200032: the user has already joined this quiz
        int messageId = "200032".equals(errorCode) ? R.string.quiz_already_joined : R.string.failed_to_save;
        // The returned binder is how a button action is attached to this error state.
        ProgressView.ButtonBinder errorState = ((ProgressView) _$_findCachedViewById(ViewIds.progressView)).setErrorMode(messageId, false);
        // An already-joined error gets no retry action, so the error state stays without a retry.
        if (!"200032".equals(ErrorMapperKt.toErrorCode(th))) {
            final class RetryAction extends Lambda<Unit> implements kotlin.jvm.functions.Function0<Unit> {
                RetryAction() {
                    super(0);
                }

                @Override
                public Unit invoke() {
                    // Mirrors the onViewCreated routing, except that every type other than 1
                    // retries the live submit. Errors only come from the three request methods, so
                    // a type other than 1 here means a live submit was made.
                    if (getQuizType() != 1) submitLiveResult(); else if (getWithSubmit()) submitKnowledgeResult(); else loadKnowledgeResult();
                    // Function0 must return a value; Unit stands for none.
                    return Unit.INSTANCE;
                }
            }
            errorState.setActionBlock(new RetryAction());
        }
    }

    public static final class QuizResultFactory {

        private QuizResultFactory() {
        }

        public QuizResultFactory(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        /**
         * The argument keys must match the ones the lazy initializers read, or those readers get
         * the Bundle defaults of 0 and false.
         */
        private final QuizResultFragment create(int quizType, boolean withSubmit) {
            QuizResultFragment newInstance = new QuizResultFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("arg.QUIZ_TYPE", quizType);
            bundle.putBoolean("arg.WITH_SUBMIT", withSubmit);
            newInstance.setArguments(bundle);
            return newInstance;
        }

        /**
         * The flag chooses between submitting the result (true) and only loading it (false).
         */
        public final QuizResultFragment newKnowledgeInstance(boolean withSubmit) {
            return create(1, withSubmit);
        }

        /**
         * A live result is always submitted.
         */
        public final QuizResultFragment newLiveInstance() {
            return create(2, true);
        }
    }

    /**
     * All three delegates are lazy, so nothing here touches the activity or arguments; arguments
     * set by the factory after construction are still seen on first access.
     */
    public QuizResultFragment() {
        final class ViewModelInitializer extends Lambda<QuizViewModel> implements kotlin.jvm.functions.Function0<QuizViewModel> {
            ViewModelInitializer() {
                super(0);
            }

            @Override
            public final QuizViewModel invoke() {
                return ViewModelProviders.of(QuizResultFragment.this.requireActivity()).get(QuizViewModel.class);
            }
        }
        this.viewModel$delegate = kotlin.LazyKt.lazy(new ViewModelInitializer());
        final class QuizTypeInitializer extends Lambda implements kotlin.jvm.functions.Function0 {
            QuizTypeInitializer() {
                super(0);
            }

            public final int getQuizTypeArgument() {
                // Bundle.getInt returns 0 when the key is absent, and onViewCreated treats 0 as an
                // unknown type.
                return QuizResultFragment.this.requireArguments().getInt("arg.QUIZ_TYPE");
            }

            @Override
            public Object invoke() {
                // Boxed to Object because this Function0 is raw.
                return getQuizTypeArgument();
            }
        }
        this.quizType$delegate = kotlin.LazyKt.lazy(new QuizTypeInitializer());
        final class WithSubmitInitializer extends Lambda implements kotlin.jvm.functions.Function0 {
            WithSubmitInitializer() {
                super(0);
            }

            public final boolean getWithSubmitArgument() {
                // Bundle.getBoolean returns false when the key is absent, which selects the load
                // path for knowledge quizzes.
                return QuizResultFragment.this.requireArguments().getBoolean("arg.WITH_SUBMIT");
            }

            @Override
            public Object invoke() {
                return getWithSubmitArgument();
            }
        }
        this.withSubmit$delegate = kotlin.LazyKt.lazy(new WithSubmitInitializer());
    }

    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this._$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Returns the view for an id, caching it. Returns null when there is no root view. A null from
     * findViewById is stored and so looked up again next time. Callers dereference the result, so
     * they must run while the view exists.
     */
    public View _$_findCachedViewById(int i2) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i2));
        if (view == null) {
            View rootView = getView();
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(i2);
            this._$_findViewCache.put(Integer.valueOf(i2), view);
        }
        return view;
    }
}
