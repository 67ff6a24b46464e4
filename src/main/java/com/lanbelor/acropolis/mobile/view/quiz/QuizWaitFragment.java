/*
 * Shows the waiting screen before a live quiz starts. When its view is created, it subscribes to
 * three streams from the activity-scoped view model's live quiz. The config stream fills in the
 * start time, relative to now, along with the description and a waiting status. The remaining
 * start time is only logged. An enter-closed event opens a dialog that finishes the activity
 * whether it is confirmed or cancelled. onDestroyView disposes the subscriptions, dismisses that
 * dialog and empties the view lookup cache, so the next onViewCreated starts fresh.
 */
package com.lanbelor.acropolis.mobile.view.quiz;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.model.data.Quiz;
import com.lanbelor.acropolis.mobile.util.DateFormats;
import com.lanbelor.acropolis.mobile.util.DebugLog;
import com.lanbelor.acropolis.mobile.extensions.FragmentUtilsKt;

import kotlin.Unit;
import kotlin.jvm.internal.Lambda;

import java.util.Date;
import java.util.HashMap;

public final class QuizWaitFragment extends Fragment {
    /**
     * Shared factory; the null argument only selects the public constructor.
     */
    public static final QuizWaitFactory factory = new QuizWaitFactory(null);
    private HashMap _$_findViewCache;
    private final kotlin.Lazy viewModel$delegate;
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    /**
     * The most recently shown enter-closed dialog, kept so onDestroyView can dismiss it; null when
     * there is none.
     */
    private androidx.appcompat.app.AlertDialog enterClosedDialog;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_quiz_wait, viewGroup, false);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Runs on every view creation; clearing in onDestroyView keeps a recreated view from
        // stacking duplicate subscriptions.
        subscribeToLiveQuiz();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.disposables.clear();
        // Dismisses the dialog so it does not outlive the view, and nulls the field so a later
        // onDestroyView does not dismiss it again.
        if (this.enterClosedDialog != null) {
            this.enterClosedDialog.dismiss();
            this.enterClosedDialog = null;
        }
        _$_clearFindViewByIdCache();
    }

    /**
     * Resolved lazily from the hosting activity, so it is the same view model instance as other
     * fragments in that activity use.
     */
    private final QuizViewModel getViewModel() {
        return (QuizViewModel) this.viewModel$delegate.getValue();
    }

    private final void subscribeToLiveQuiz() {
        io.reactivex.disposables.Disposable subscribe = getViewModel().getLiveQuiz().observeConfig().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<Quiz.Config>() {
            @Override
            public final void accept(Quiz.Config config) {
                bindConfig(config);
            }
        });
        io.reactivex.rxkotlin.DisposableKt.addTo(subscribe, this.disposables);
        // The remaining time only reaches the log; no view is updated from this stream.
        io.reactivex.disposables.Disposable subscribe2 = getViewModel().getLiveQuiz().observeStartLeftTime().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(LeftTimeLogger.INSTANCE);
        io.reactivex.rxkotlin.DisposableKt.addTo(subscribe2, this.disposables);
        io.reactivex.disposables.Disposable subscribe3 = getViewModel().getLiveQuiz().observeEnterClosed().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new io.reactivex.functions.Consumer<Unit>() {
            @Override
            public final void accept(Unit unit) {
                showEnterClosedDialog();
            }
        });
        io.reactivex.rxkotlin.DisposableKt.addTo(subscribe3, this.disposables);
    }

    private final void bindConfig(Quiz.Config config) {
        DebugLog.instance.debug("QuizWaitFragment", "onQuizConfig " + config);
        TextView appCompatTextView = (AppCompatTextView) _$_findCachedViewById(ViewIds.timeTextView);
        Date startDatetime = config.getStartDatetime();
        // A null start date clears the text. Otherwise the relative text is computed against the
        // clock at bind time, so it stays the same until the next config emission.
        String format = startDatetime != null ? DateFormats.INSTANCE.formatRelativeDate(requireContext(), startDatetime.getTime(), System.currentTimeMillis()) : null;
        appCompatTextView.setText(format);
        TextView textView = (TextView) _$_findCachedViewById(ViewIds.descTextView);
        textView.setText(config.getDesc());
        ((TextView) _$_findCachedViewById(ViewIds.statusTextView)).setText(R.string.quiz_waiting);
    }

    /**
     * Both the OK button and cancelling the dialog finish the activity, so the user cannot stay on
     * this screen after entry closes.
     */
    private final void showEnterClosedDialog() {
        this.enterClosedDialog = new androidx.appcompat.app.AlertDialog.Builder(requireContext()).setMessage(R.string.live_quiz_enter_closed).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                FragmentUtilsKt.finishActivity(QuizWaitFragment.this);
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public final void onCancel(DialogInterface dialog) {
                FragmentUtilsKt.finishActivity(QuizWaitFragment.this);
            }
        }).show();
        // The waiting status is emptied once entry has closed.
        TextView textView = (TextView) _$_findCachedViewById(ViewIds.statusTextView);
        textView.setText("");
    }

    public static final class QuizWaitFactory {

        private QuizWaitFactory() {
        }

        public QuizWaitFactory(kotlin.jvm.internal.DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Passes the config as a parcelable argument under the arg.QUIZ key.
         */
        public final QuizWaitFragment newInstance(Quiz.Config config) {
            QuizWaitFragment newInstance = new QuizWaitFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("arg.QUIZ", config);
            newInstance.setArguments(bundle);
            return newInstance;
        }
    }

    /**
     * The view model is resolved on first use, not at construction, because requireActivity needs
     * an attached fragment.
     */
    public QuizWaitFragment() {
        final class ViewModelInitializer extends Lambda<QuizViewModel> implements kotlin.jvm.functions.Function0<QuizViewModel> {
            ViewModelInitializer() {
                super(0);
            }

            @Override
            public final QuizViewModel invoke() {
                return ViewModelProviders.of(QuizWaitFragment.this.requireActivity()).get(QuizViewModel.class);
            }
        }
        this.viewModel$delegate = kotlin.LazyKt.lazy(new ViewModelInitializer());
    }

    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this._$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * Same cache behaviour as in QuizResultFragment: null without a root view, and a missed id is
     * looked up again on the next call.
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
