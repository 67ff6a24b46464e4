/*
 * Shows one quiz question, its optional photo and description, and a list of answers, in one of
 * two modes chosen by an integer argument. The static Companion builds the fragment with its item
 * and mode in the arguments bundle, and the lazy fields read them from there on first use.
 * onViewCreated binds the views through a per-fragment view cache, then observeViewModel
 * subscribes to the activity-scoped QuizViewModel. Answer changes go back to the model through
 * onAnswerChanged. Subscriptions and cached views are both dropped in onDestroyView.
 */
package com.lanbelor.acropolis.mobile.view.quiz;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanbelor.acropolis.mobile.GlideApp;
import com.lanbelor.acropolis.mobile.GlideRequests;
import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.model.data.Quiz;
import com.lanbelor.acropolis.mobile.util.DebugLog;
import com.lanbelor.acropolis.mobile.extensions.GlideExtensionsKt;
import com.lanbelor.acropolis.mobile.extensions.RecyclerViewUtilsKt;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.rxkotlin.DisposableKt;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class QuizItemFragment extends Fragment implements QuizAnswerListener {
	public static final Companion Companion = new Companion(null);
	/**
	 * These lazies are resolved on first access from the arguments bundle, and reading them before
	 * setArguments makes requireArguments throw.
	 */
	private final Lazy quizType;
	private final Lazy quizItem;

	private final Lazy answerAdapter;
	private final Lazy viewModel;
	/**
	 * Collects the result and countdown subscriptions of the current view so they end together
	 * when that view is destroyed.
	 */
	private final CompositeDisposable disposables;
	/**
	 * Maps view ids to views found under getView(); the map is created on first lookup and emptied
	 * along with the view.
	 */
	private HashMap viewCache;

	private final QuizAdapter getAdapter() {
		return (QuizAdapter) answerAdapter.getValue();
	}

	private final Quiz.Item getMQuizItem() {
		return (Quiz.Item) quizItem.getValue();
	}

	/**
	 * The lazy boxes the int read from the bundle, so it is unboxed through Number here; a missing
	 * key yields 0, which observeViewModel rejects.
	 */
	private final int getQuizType() {
		return ((Number) quizType.getValue()).intValue();
	}

	private final QuizViewModel getMQuizViewModel() {
		return (QuizViewModel) viewModel.getValue();
	}

	private final void showQuizNumber() {
		// Type 1 reuses the time text view to show the question number instead of a countdown.
		TextView leftTimeText = (TextView) findCachedViewById(ViewIds.leftTimeTextView);
		leftTimeText.setText(getMQuizItem().getQuizNum());
	}

	private final void startCountdown() {
		// Each Long that remainingTo emits for this item replaces the time text as decimal digits,
		// switched to the main thread before touching the view.
		Disposable disposable = getMQuizViewModel().getLiveQuiz().remainingTo(getMQuizItem())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<Long>() {
					@Override
					public final void accept(Long remaining) {
						TextView leftTimeText = (TextView) findCachedViewById(ViewIds.leftTimeTextView);
						leftTimeText.setText(String.valueOf(remaining.longValue()));
					}
				});
		DisposableKt.addTo(disposable, disposables);
	}

	private final void observeViewModel() {
		// Each boolean from getShowAnswerResult toggles the result state; the lambda is wrapped in
		// FunctionConsumer, which discards the returned Unit.
		Disposable disposable = getMQuizViewModel().getShowAnswerResult()
				.observeOn(AndroidSchedulers.mainThread()).subscribe(new FunctionConsumer(show -> {
					onShowAnswerResult((Boolean) show);
					return Unit.INSTANCE;
				}));
		DisposableKt.addTo(disposable, disposables);
		// type 1 shows the quiz number, type 2 runs a countdown
		switch (this.getQuizType()) {
			case 1: this.showQuizNumber();
				break;
			case 2: this.startCountdown();
				break;
			default: {
				// Any type other than 1 or 2 fails here, as soon as the view is created.
				throw new IllegalArgumentException("Unknown quiz type. actual=" + this.getQuizType());
			}
		}
	}

	private final void onNextQuiz() {
		// Reached only from the next button's click listener.
		getMQuizViewModel().getProgress().advance();
	}

	private final void onShowAnswerResult(boolean show) {
		// True locks the answer list and reveals the result image, and false unlocks the list and
		// hides the image.
		QuizAdapter adapter = getAdapter();
		if (adapter != null) {
			adapter.setLocked(show);
		}

		((ImageView) this.findCachedViewById(ViewIds.answerResultImageView)).setVisibility(show ? View.VISIBLE : View.GONE);
		// The adapter is read again, and the image is activated only when an adapter exists and
		// reports the answer as correct.
		adapter = this.getAdapter();
		((ImageView) this.findCachedViewById(ViewIds.answerResultImageView)).setActivated(adapter != null && adapter.isAnswerCorrect());

		TextView leftTimeText = (TextView) this.findCachedViewById(ViewIds.leftTimeTextView);
		// The time text takes the opposite visibility to the result image.
		leftTimeText.setVisibility(show ? View.GONE : View.VISIBLE);
		// Only type 1 offers a next button, and only while the result is shown; every other case
		// hides it.
		if (show && getQuizType() == 1) {
			Button nextButton = (Button) this.findCachedViewById(ViewIds.nextButton);
			nextButton.setVisibility(View.VISIBLE);

			// scroll down so that the next button is visible
			((NestedScrollView) this.findCachedViewById(ViewIds.quizScrollView)).post(new Runnable() {
				@Override
				public final void run() {
					NestedScrollView scrollView = (NestedScrollView) QuizItemFragment.this.findCachedViewById(ViewIds.quizScrollView);
					Button button = (Button) QuizItemFragment.this.findCachedViewById(ViewIds.nextButton);
					scrollView.smoothScrollTo(0, button.getBottom());
				}
			});
		} else {
			Button nextButton = (Button) this.findCachedViewById(ViewIds.nextButton);
			nextButton.setVisibility(View.GONE);
		}
	}
	public void clearViewCache() {
		// Empties the cached views but keeps the map itself for later lookups.
		if(viewCache != null)viewCache.clear();
	}
	@Override
	public void onViewCreated( View view,@Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Every lookup here needs the view returned by onCreateView, which getView() supplies from
		// this point on.
		ImageView answerImage = (ImageView) findCachedViewById(ViewIds.answerResultImageView);
		answerImage.setVisibility(View.GONE);
		View leftTimeText = (TextView) this.findCachedViewById(ViewIds.leftTimeTextView);
		leftTimeText.setVisibility(View.VISIBLE);
		RecyclerView recyclerView = (RecyclerView) this.findCachedViewById(ViewIds.answerRecyclerView);
		recyclerView.setLayoutManager(new LinearLayoutManager(this.requireContext()));
		// Reading getAdapter here builds the adapter through its lazy, which in turn needs the
		// quiz item argument.
		recyclerView.setAdapter(this.getAdapter());
		RecyclerViewUtilsKt.addVerticalDivider(recyclerView, R.drawable.divider_quiz_item);
		Button nextButton = (Button) this.findCachedViewById(ViewIds.nextButton);
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View it) {
				onNextQuiz();
			}
		});
		CharSequence quizPhoto = getMQuizItem().getQuizPhoto();

		// A null or empty photo string hides the image and skips the Glide load.
		boolean hasPhoto = !(quizPhoto == null || quizPhoto.length() == 0);
		ImageView quizImage = (ImageView) this.findCachedViewById(ViewIds.quizImageView);
		quizImage.setVisibility(hasPhoto ?View.VISIBLE:View.GONE);
		if (hasPhoto) {
			GlideRequests requests = GlideApp.with(quizImage);
			// Loads through the base-URL extension, with a placeholder shown until the drawable
			// arrives and no transition animation.
			GlideExtensionsKt.loadDrawableWithBaseUrl(requests, getMQuizItem().getQuizPhoto())
					.placeholder(R.drawable.icon_notfile)
					.dontAnimate()
					.into(quizImage);
		}
		TextView descView = (TextView) this.findCachedViewById(ViewIds.quizDescTextView);
		CharSequence quizDesc = getMQuizItem().getQuizDesc();
		boolean descEmpty = quizDesc == null || quizDesc.length() == 0;

		// descEmpty ^ true equals !descEmpty, so the text view shows only for a non-empty
		// description.
		descView.setVisibility(descEmpty ^ true ?View.VISIBLE:View.GONE);
		descView.setText(getMQuizItem().getQuizDesc());
		// The text is 16sp beside a photo and 24sp when the description stands alone.
		descView.setTextSize(TypedValue.COMPLEX_UNIT_SP,hasPhoto ?16f:24f);
		// Subscribing last ensures every view that the callbacks touch is already configured.
		observeViewModel();
	}
	// looks a view up once and keeps it by id
	public View findCachedViewById(int id) {
		if (viewCache == null) viewCache = new HashMap();

		View view = (View) viewCache.get(id);
		// A miss, or a previously stored null, searches the root view again; an id absent from the
		// layout is stored as null and searched for again on the next call.
		if (view == null) {
			View root = getView();
			// With no view, before onCreateView returns or after onDestroyView, nothing is cached
			// and null is returned.
			if (root == null) {
				return null;
			}

			View found = root.findViewById(id);
			viewCache.put(id, found);
			return found;
		}

		return view;
	}
	@Override
	public void onAnswerChanged( final String answer) {
		DebugLog log = DebugLog.instance;
		StringBuilder builder = new StringBuilder();
		QuizAdapter adapter = getAdapter();
		// Logs the answer together with the adapter's selected text, or null when there is no
		// adapter.
		log.debug("QuizItemFragment", builder.append("Selected quiz answer [" + answer + "] " + (adapter == null?null:adapter.getSelectedText())).toString());
		switch (this.getQuizType()){
			case 1:
				// Type 1 selects the answer for this question number and submits it right away, in
				// that order so the submission sees the selection.
				this.getMQuizViewModel().getProgress().selectAnswer(this.getMQuizItem().getQuizNum(), answer);
				this.getMQuizViewModel().getProgress().submitAnswer();
				break;
			// Type 2 only records the answer on the live quiz; any other type falls through with
			// no effect.
			case 2: this.getMQuizViewModel().getLiveQuiz().recordAnswer(this.getMQuizItem().getQuizNum(), answer);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_quiz_item, container, false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clearing disposes current subscriptions but keeps the container usable for a later view.
		disposables.clear();
		// Cached views belong to the destroyed hierarchy, so without clearing, a recreated view
		// would be served stale entries.
		clearViewCache();
	}


	public QuizItemFragment() {
		super();

		quizType = LazyKt.lazy(() -> QuizItemFragment.this.requireArguments().getInt("arg.QUIZ_TYPE"));

		quizItem = LazyKt.lazy(() -> {
			Parcelable parcelable = QuizItemFragment.this.requireArguments()
					.getParcelable("arg.QUIZ_ITEM");
			// A missing item argument throws here rather than producing a null quiz item.
			Intrinsics.checkNotNull(parcelable);
			return (Quiz.Item) parcelable;
		});

		// The adapter is built from the quiz item, with this fragment passed in as the second
		// argument.
		answerAdapter = LazyKt.lazy(() -> QuizAdapter.Companion.create(getMQuizItem(), QuizItemFragment.this));

		// The ViewModel is scoped to the activity, so the same QuizViewModel instance goes to
		// every fragment of that activity that asks for it.
		viewModel = LazyKt.lazy(() -> ViewModelProviders.of(QuizItemFragment.this.requireActivity()).get(QuizViewModel.class));

		disposables = new CompositeDisposable();
	}

	public static final class Companion {
		/**
		 * Stores the item and the type under the same keys that the constructor's lazies read.
		 */
		private final QuizItemFragment newFragment(int quizType, Quiz.Item quiz) {
			QuizItemFragment fragment = new QuizItemFragment();
			Bundle args = new Bundle();
			args.putParcelable("arg.QUIZ_ITEM", quiz);
			args.putInt("arg.QUIZ_TYPE", quizType);
			Unit unit = Unit.INSTANCE;
			fragment.setArguments(args);
			return fragment;
		}

		public final QuizItemFragment newTypeOneInstance(Quiz.Item item) {
			return this.newFragment(1, item);
		}

		public final QuizItemFragment newTypeTwoInstance(Quiz.Item item) {
			return this.newFragment(2, item);
		}

		private Companion() {
		}

		/**
		 * Lets the static Companion field be built with a null marker, and only delegates to the
		 * private constructor.
		 */
		public Companion(DefaultConstructorMarker marker) {
			this();
		}
	}
}
