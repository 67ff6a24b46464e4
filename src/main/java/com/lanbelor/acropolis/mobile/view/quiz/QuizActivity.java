/*
 * Hosts either the live quiz or one knowledge's quiz in the quizContent frame, depending on
 * whether the intent carries a content id. For a knowledge quiz, onCreate subscribes to the view
 * model's item and submit streams and then calls join. Each emitted item is shown as a
 * QuizItemFragment, and a submit shows the result. join moves the ProgressView from progress to
 * content, or to an error with a retry action. All subscriptions go into one CompositeDisposable,
 * which onDestroy disposes.
 */
package com.lanbelor.acropolis.mobile.view.quiz;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.extensions.ActivityUtilsKt;
import com.lanbelor.acropolis.mobile.extensions.ErrorMapperKt;
import com.lanbelor.acropolis.mobile.util.DebugLog;
import com.lanbelor.acropolis.mobile.view.common.ProgressView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.rxkotlin.DisposableKt;

import kotlin.Unit;

/**
 * The quiz screen. Without a content id it hosts the live quiz (LiveQuizFragment runs its own
 * stages); with one ("content_id") it runs the knowledge's quiz: join, then one item after another
 * (type 1), then the result. A member who has answered already gets the stored answers' result.
 */
public final class QuizActivity extends AppCompatActivity {
    private static final String TAG = "QuizActivity";
    private static final String EXTRA_CONTENT_ID = "content_id";

    /**
     * Gives callers a companion-style entry point; the private constructor makes this field the
     * only instance.
     */
    public static final Companion companion = new Companion();

    private final CompositeDisposable disposables = new CompositeDisposable();
    private QuizViewModel viewModel;
    private ProgressView progressView;

    /** The quiz of one knowledge. */
    public static Intent createNormalIntent(Context context, String contentId) {
        return new Intent(context, QuizActivity.class).putExtra(EXTRA_CONTENT_ID, contentId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz);
        // ViewModelProviders keeps the same QuizViewModel across configuration changes, so a
        // recreated activity shows content without joining again.
        viewModel = ViewModelProviders.of(this).get(QuizViewModel.class);
        final String contentId = getIntent().getStringExtra(EXTRA_CONTENT_ID);
        setTitle(contentId == null ? R.string.live_quiz_title : R.string.quiz_title);
        ActivityUtilsKt.setupActionBar(this, (Toolbar) findViewById(ViewIds.toolbar), true, actionBar -> {
            actionBar.setHomeAsUpIndicator(R.drawable.comm_top_close_b);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            return Unit.INSTANCE;
        });
        progressView = findViewById(ViewIds.progressView);
        progressView.attachView((FrameLayout) findViewById(ViewIds.quizContent));
        if (contentId == null) {
            progressView.showContent();
            // On recreation the fragment manager restores the live quiz fragment, so it is added
            // only on a fresh start.
            if (savedInstanceState == null) {
                show(LiveQuizFragment.Companion.newInstance());
            }
            return;
        }
        // Each item replaces the one before; after the last one the answers are submitted.
        DisposableKt.addTo(viewModel.getItemObservable().observeOn(AndroidSchedulers.mainThread())
                .subscribe(item -> show(QuizItemFragment.Companion.newTypeOneInstance(item))), disposables);
        // Submitting shows the result with true; the error path in join passes false.
        DisposableKt.addTo(viewModel.getSubmitObservable().observeOn(AndroidSchedulers.mainThread())
                .subscribe(unit -> show(QuizResultFragment.Companion.newKnowledgeInstance(true))), disposables);
        // A fresh start joins; a restored activity keeps its view model and restored fragment, so
        // it only leaves the progress state.
        if (savedInstanceState == null) {
            join(contentId);
        } else {
            progressView.showContent();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing ends the item, submit and join subscriptions, so none of them touches the
        // views of a destroyed activity.
        disposables.dispose();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The close icon in the Up position acts like Back.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void join(final String contentId) {
        // Progress mode is set on every attempt, retries from the error action included, so the
        // error view gives way while the request runs.
        progressView.setProgressMode(true);
        DisposableKt.addTo(viewModel.getProgress().joinByContentId(contentId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(detail -> progressView.showContent(), error -> {
                    DebugLog.INSTANCE.errorWithThrowable(TAG, "Failed join quiz. contentId=" + contentId, error);
                    // The error is mapped to a server code. This one code leads to the result
                    // screen with false, and any other code shows its mapped message with a retry
                    // action.
                    if ("200032".equals(ErrorMapperKt.toErrorCode(error))) {
                        // Answered before: joining scored the stored answers.
                        progressView.showContent();
                        show(QuizResultFragment.Companion.newKnowledgeInstance(false));
                    } else {
                        progressView.setErrorMode(ErrorMapperKt.toErrorMsgId(error), true).setActionBlock(() -> {
                            // A retry calls join again with the same id and adds a new
                            // subscription to disposables.
                            join(contentId);
                            return Unit.INSTANCE;
                        });
                    }
                }), disposables);
    }

    private void show(Fragment fragment) {
        ActivityUtilsKt.replaceFragmentInActivity(this, fragment, ViewIds.quizContent);
    }

    public static final class Companion {
        private Companion() {
        }

        /** The live quiz of the day. */
        public Intent createIntent(Context context) {
            return new Intent(context, QuizActivity.class);
        }
    }
}
