/*
 * Runs the live quiz screen: a progress view wraps a container into which child fragments are
 * swapped. On first creation it fetches the live quiz detail. On success it shows the content; on
 * failure it shows an error state, and for two error codes it also shows a dialog that closes the
 * activity. It also subscribes to the shared view model's config, item and submit streams, and on
 * each emission replaces the container with a wait, item or result fragment. Every subscription is
 * held in disposables and cleared in onDestroyView, along with the cached view lookups.
 */
package com.lanbelor.acropolis.mobile.view.quiz;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.model.data.Quiz;
import com.lanbelor.acropolis.mobile.util.DebugLog;
import com.lanbelor.acropolis.mobile.extensions.ErrorMapperKt;
import com.lanbelor.acropolis.mobile.extensions.FragmentUtilsKt;
import com.lanbelor.acropolis.mobile.view.common.ProgressController;
import com.lanbelor.acropolis.mobile.view.common.ProgressView;

import kotlin.Unit;
import kotlin.jvm.internal.Lambda;

import java.util.HashMap;

public final class LiveQuizFragment extends Fragment {
    public static final Companion Companion = new Companion(null);
    /**
     * Resolved on the first getViewModel call from the activity scope, so it is the same instance
     * that any other caller asking that activity receives.
     */
    private final kotlin.Lazy viewModel;
    /**
     * Holds every subscription made while the view exists. It is cleared rather than disposed, so
     * it can be reused when the view is recreated.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables;
    /**
     * Id-to-view cache filled by _$_findCachedViewById and emptied by clearViews.
     */
    private HashMap _$_findViewCache;

    /**
     * Drops cached views so that lookups after a new view is created find views in the new
     * hierarchy.
     */
    public void clearViews() {
        HashMap hashMap = this._$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops every stream before the views go away, so no callback touches a destroyed view.
        this.disposables.clear();
        this.clearViews();
    }

    public LiveQuizFragment() {
        // Lazily resolves the view model shared with the host activity.
        final class ViewModelInitializer extends Lambda<QuizViewModel> implements kotlin.jvm.functions.Function0<QuizViewModel> {
            ViewModelInitializer() {
                super(0);
            }

            @Override
            public final QuizViewModel invoke() {
                // requireActivity throws when the fragment is not attached, so getViewModel must
                // only be called while attached.
                return ViewModelProviders.of(LiveQuizFragment.this.requireActivity()).get(QuizViewModel.class);
            }
        }
        this.viewModel = kotlin.LazyKt.lazy(new ViewModelInitializer());
        this.disposables = new io.reactivex.disposables.CompositeDisposable();
    }

    private final QuizViewModel getViewModel() {
        return (QuizViewModel) this.viewModel.getValue();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ProgressView progressView = (ProgressView) this._$_findCachedViewById(ViewIds.progressView);
        FrameLayout container = (FrameLayout) this._$_findCachedViewById(ViewIds.container);
        progressView.attachView(container);
        // Fetches only on a fresh start and skips the fetch after recreation. The streams are
        // observed again every time the view is created.
        if (savedInstanceState == null) {
            this.fetchLiveQuiz();
        }

        this.observeViewModel();
    }

    private final void fetchLiveQuiz() {
        DebugLog.instance.debug("LiveQuizFragment", "Fetch live quiz.");
        ProgressController.Defaults.setEmptyMode$default((ProgressView) this._$_findCachedViewById(ViewIds.progressView), false, 1, null);
        // Results are delivered on the main thread because both handlers update views.
        io.reactivex.disposables.Disposable disposable = this.getViewModel().getLiveQuiz().fetchDetail().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<Quiz.Detail>() {
            @Override
            public final void accept(Quiz.Detail detail) {
                LiveQuizFragment.access$showLiveQuiz(LiveQuizFragment.this, detail);
            }
        }, new io.reactivex.functions.Consumer<Throwable>() {
            @Override
            public final void accept(Throwable error) {
                LiveQuizFragment.access$showFetchError(LiveQuizFragment.this, error);
            }
        });
        // Registered in disposables so onDestroyView drops the pending request along with the observers.
        io.reactivex.rxkotlin.DisposableKt.addTo(disposable, this.disposables);
    }

    private final void showFetchError(Throwable error) {
        DebugLog.instance.errorWithThrowable("LiveQuizFragment", "Failed fetch live quiz.", error);
        // Always shows the mapped error message first; the dialog below appears only for the two
        // matched codes.
        ProgressController.Defaults.setErrorMode$default((ProgressView) this._$_findCachedViewById(ViewIds.progressView), ErrorMapperKt.toErrorMsgId(error), false, 2, null);
        String errorCode = ErrorMapperKt.toErrorCode(error);
        // Switches on the hash and then confirms with equals, so only exactly "200031" or
        // "data_empty" reach the dialog. Any other code, including one with a colliding hash,
        // returns here.
        switch (errorCode.hashCode()) {
            case 1477264284:
                if (!errorCode.equals("200031")) {
                    return;
                }
                break;
            case 1606545528:
                if (!errorCode.equals("data_empty")) {
                    return;
                }
                break;
            default:
                return;
        }

        // The live quiz can no longer be entered: tell the user and leave the screen.
        new androidx.appcompat.app.AlertDialog.Builder(this.requireContext()).setMessage(R.string.live_quiz_enter_closed).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                // Both the button and cancelling the dialog close the activity, so the user cannot
                // stay on this screen.
                FragmentUtilsKt.finishActivity(LiveQuizFragment.this);
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                FragmentUtilsKt.finishActivity(LiveQuizFragment.this);
            }
        }).show();
    }

    /**
     * Only logs the detail and reveals the container; the child screens arrive through the view
     * model streams.
     */
    private final void showLiveQuiz(Quiz.Detail quiz) {
        DebugLog.instance.debug("LiveQuizFragment", " Fetched live quiz. " + quiz);
        ((ProgressView) this._$_findCachedViewById(ViewIds.progressView)).showContent();
    }

    private final void observeViewModel() {
        // Each emission replaces whatever child is in the container, so the latest event across
        // the three streams decides which screen is shown. The config stream brings the waiting
        // screen.
        io.reactivex.disposables.Disposable disposable = this.getViewModel().getConfigObservable().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<Quiz.Config>() {
            @Override
            public final void accept(Quiz.Config config) {
                DebugLog.instance.debug("LiveQuizFragment", "Wait live quiz. " + config);
                FragmentManager fragmentManager = LiveQuizFragment.this.getChildFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                QuizWaitFragment.QuizWaitFactory waitFactory = QuizWaitFragment.factory;
                // Uses the child fragment manager, so the children live and die with this
                // fragment.
                transaction.replace(R.id.container, waitFactory.newInstance(config));
                transaction.commit();
            }
        });
        io.reactivex.rxkotlin.DisposableKt.addTo(disposable, this.disposables);
        // Each quiz item replaces the container with a fresh item fragment built by
        // newTypeTwoInstance.
        disposable = this.getViewModel().getItemObservable().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<Quiz.Item>() {
            @Override
            public final void accept(Quiz.Item item) {
                DebugLog.instance.debug("LiveQuizFragment", "Next quiz item " + item + '.');
                FragmentManager fragmentManager = LiveQuizFragment.this.getChildFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                QuizItemFragment.Companion itemFactory = QuizItemFragment.Companion;
                transaction.replace(R.id.container, itemFactory.newTypeTwoInstance(item));
                transaction.commit();
            }
        });
        io.reactivex.rxkotlin.DisposableKt.addTo(disposable, this.disposables);
        // Submit carries no data; it swaps in the live result fragment.
        disposable = this.getViewModel().getSubmitObservable().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<Unit>() {
            @Override
            public final void accept(Unit unit) {
                DebugLog.instance.debug("LiveQuizFragment", "Submit quiz.");
                FragmentManager fragmentManager = LiveQuizFragment.this.getChildFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.replace(R.id.container, QuizResultFragment.Companion.newLiveInstance());
                transaction.commit();
            }
        });
        io.reactivex.rxkotlin.DisposableKt.addTo(disposable, this.disposables);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes false because the fragment manager adds the returned view to container itself.
        return inflater.inflate(R.layout.fragment_quiz, container, false);
    }

    // Looks views up by id once and keeps them until the cache is cleared.
    public View _$_findCachedViewById(int id) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }

        View view = (View) this._$_findViewCache.get(id);
        if (view == null) {
            View root = this.getView();
            // When there is no root view, before onCreateView returns or after the view is gone,
            // this returns null and caches nothing.
            if (root == null) {
                return null;
            }

            view = root.findViewById(id);
            // A missing id stores null, which the next call treats as a miss and looks up again.
            this._$_findViewCache.put(id, view);
        }

        return view;
    }

    /**
     * Static bridges that let the stream callbacks reach the private handlers.
     */
    public static final void access$showFetchError(LiveQuizFragment fragment, Throwable error) {
        fragment.showFetchError(error);
    }

    public static final void access$showLiveQuiz(LiveQuizFragment fragment, Quiz.Detail quiz) {
        fragment.showLiveQuiz(quiz);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Takes no arguments; everything the screen needs comes from the activity's view model.
         */
        public final LiveQuizFragment newInstance() {
            return new LiveQuizFragment();
        }
    }
}
