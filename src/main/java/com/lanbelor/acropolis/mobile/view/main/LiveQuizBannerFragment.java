/*
 * Shows the live quiz banner. It writes the quiz start time, read from the activity-scoped
 * MemberLoginViewModel, as a relative date. A tap passes an action to a login-check helper, and
 * that action asks QuizViewModel whether the start window is open. When it is open the quiz
 * activity starts; otherwise a dialog reports that entry is closed. Views come from a per-fragment
 * lookup cache that onDestroyView empties.
 */
package com.lanbelor.acropolis.mobile.view.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.model.data.Live;
import com.lanbelor.acropolis.mobile.util.DateFormats;
import com.lanbelor.acropolis.mobile.extensions.FragmentUtilsKt;
import com.lanbelor.acropolis.mobile.view.quiz.QuizActivity;
import com.lanbelor.acropolis.mobile.view.quiz.QuizViewModel;
import com.lanbelor.acropolis.mobile.home.MemberLoginViewModel;

import io.reactivex.functions.Consumer;

import java.util.HashMap;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class LiveQuizBannerFragment extends Fragment {

	/**
	 * Both view models are fetched for the host activity, so this fragment shares their instances
	 * with the activity and the other fragments scoped to it.
	 */
	private final Lazy liveViewModel$delegate;
	private final Lazy quizViewModel$delegate;

	/**
	 * Both view models are lazy, so the lookup through requireActivity() happens on first access rather than in
	 * the constructor.
	 */
	public LiveQuizBannerFragment() {
		final class LiveViewModelInitializer extends Lambda<MemberLoginViewModel> implements Function0<MemberLoginViewModel> {
			LiveViewModelInitializer() {
				super( 0 );
			}

			@Override
			public final MemberLoginViewModel invoke() {
				return ViewModelProviders.of( LiveQuizBannerFragment.this.requireActivity() ).get( MemberLoginViewModel.class );
			}
		}
		liveViewModel$delegate = LazyKt.lazy( new LiveViewModelInitializer() );
		final class QuizViewModelInitializer extends Lambda<QuizViewModel> implements Function0<QuizViewModel> {
			QuizViewModelInitializer() {
				super( 0 );
			}

			@Override
			public final QuizViewModel invoke() {
				return ViewModelProviders.of( LiveQuizBannerFragment.this.requireActivity() ).get( QuizViewModel.class );
			}
		}
		quizViewModel$delegate = LazyKt.lazy( new QuizViewModelInitializer() );
	}

	private MemberLoginViewModel getLiveViewModel() {
		return (MemberLoginViewModel) liveViewModel$delegate.getValue();
	}

	private QuizViewModel getQuizViewModel() {
		return (QuizViewModel) quizViewModel$delegate.getValue();
	}

	@Override
	public View onCreateView( final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		return inflater.inflate( R.layout.fragment_live_quiz_banner, container, false );
	}

	@Override
	public void onViewCreated( final View view, Bundle savedInstanceState ) {
		super.onViewCreated( view, savedInstanceState );
		// The click handler below captures this value, so a tap uses the quiz info read when the
		// view was built.
		final Live.QuizInfo quizInfo = getLiveViewModel().getQuizInfo();
		// Without quiz info the time text is left as the layout defines it, but the click handler
		// is still installed.
		if( quizInfo != null ) {
			TextView liveQuizBannerTimeTextView = (TextView) findCachedView( ViewIds.liveQuizBannerTimeTextView );
			DateFormats dateFormats = DateFormats.INSTANCE;
			Context requireContext = requireContext();
			// The relative date is computed against the current clock at view creation, so it is
			// not refreshed while the view stays on screen.
			liveQuizBannerTimeTextView.setText( dateFormats.formatRelativeDate( requireContext, quizInfo.getStartTime().getTime(), System.currentTimeMillis() ) );
		}
		// The whole banner root is the tap target, not a single child view.
		view.setOnClickListener( new View.OnClickListener() {

			@Override
			public final void onClick( View it ) {
				final class ClickAction extends Lambda<Unit> implements Function0<Unit> {
					ClickAction() {
						super( 0 );
					}

					public final void perform() {
						// isStartWindow is asked at tap time, not at view creation, so an outdated
						// open/closed state is not acted on. Only the emitted value is handled
						// here.
						LiveQuizBannerFragment.this.getQuizViewModel().isStartWindow( quizInfo ).subscribe( new Consumer<Boolean>() {
							@Override
							public final void accept( Boolean isOpen ) {
								// True opens the quiz; false shows a dialog whose OK button only
								// dismisses it.
								if( isOpen ) {
									Context context = LiveQuizBannerFragment.this.requireContext();
									Intent intent = QuizActivity.companion.createIntent( context );
									LiveQuizBannerFragment.this.startActivity( intent );
								} else {
									new AlertDialog.Builder( LiveQuizBannerFragment.this.requireContext() )
											.setMessage( R.string.live_quiz_enter_closed )
											.setPositiveButton( R.string.ok, null ).show();
								}
							}
						} );
					}

					@Override
					public Unit invoke() {
						this.perform();
						return Unit.INSTANCE;
					}
				}

				// The quiz check is handed to checkLogin as a Function0 instead of running
				// directly.
				FragmentUtilsKt.checkLogin( LiveQuizBannerFragment.this, new ClickAction() );
			}
		} );
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cached views belong to the view being destroyed. Clearing the cache makes the next view
		// look its children up afresh.
		this.clearViewCache();
	}

	/**
	 * Maps layout ids to views of the current root view; it is created on the first lookup.
	 */
	private HashMap viewCache;

	public void clearViewCache() {
		if( this.viewCache != null ) {
			this.viewCache.clear();
		}
	}

	/**
	 * Returns null without caching when getView() is null. A null findViewById result is stored, but
	 * since get also returns null for it, it is looked up again next time.
	 */
	public View findCachedView( int viewResId ) {
		if( this.viewCache == null ) {
			this.viewCache = new HashMap();
		}
		View view = (View) this.viewCache.get( viewResId );
		if( view == null ) {
			View rootView = this.getView();
			if( rootView == null ) {
				return null;
			}

			view = rootView.findViewById( viewResId );
			this.viewCache.put( viewResId, view );
		}

		return view;
	}

}
