/*
 * Shows the live TV banner. It writes the title and a relative start time from the TV info held by
 * the activity-scoped MemberLoginViewModel. A tap passes an action to a login-check helper, and
 * that action opens the live activity. Child views are resolved through a lookup cache that is
 * emptied in onDestroyView.
 */
package com.lanbelor.acropolis.mobile.view.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.model.data.Live;
import com.lanbelor.acropolis.mobile.util.DateFormats;
import com.lanbelor.acropolis.mobile.extensions.FragmentUtilsKt;
import com.lanbelor.acropolis.mobile.view.live.LiveActivity;
import com.lanbelor.acropolis.mobile.home.MemberLoginViewModel;

import java.util.HashMap;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class LiveTvBannerFragment extends Fragment {

	/**
	 * The view model is fetched for the host activity, so this fragment shares the instance the
	 * activity and its other fragments use.
	 */
	private final Lazy liveViewModel$delegate;

	/**
	 * Lazy, so the lookup through requireActivity() happens on first access rather than in the constructor.
	 */
	public LiveTvBannerFragment() {
		final class LiveViewModelInitializer extends Lambda<MemberLoginViewModel> implements Function0<MemberLoginViewModel> {
			LiveViewModelInitializer() {
				super( 0 );
			}

			@Override
			public final MemberLoginViewModel invoke() {
				return ViewModelProviders.of( LiveTvBannerFragment.this.requireActivity() ).get( MemberLoginViewModel.class );
			}
		}
		liveViewModel$delegate = LazyKt.lazy( new LiveViewModelInitializer() );
	}

	private MemberLoginViewModel getLiveViewModel() {
		return (MemberLoginViewModel) liveViewModel$delegate.getValue();
	}

	@Override
	public View onCreateView( final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		return inflater.inflate( R.layout.fragment_live_tv_banner, container, false );
	}

	@Override
	public void onViewCreated( final View view, Bundle savedInstanceState ) {
		super.onViewCreated( view, savedInstanceState );
		Live.TvInfo tvInfo = getLiveViewModel().getTvInfo();
		// With no TV info, the title and time keep their layout defaults, but the tap still leads
		// to the live screen.
		if( tvInfo != null ) {
			TextView liveTvBannerTitleTextView = (TextView) findCachedView( ViewIds.liveTvBannerTitleTextView );
			liveTvBannerTitleTextView.setText( tvInfo.getTitle() );
			TextView liveTvBannerTimeTextView = (TextView) findCachedView( ViewIds.liveTvBannerTimeTextView );
			DateFormats dateFormats = DateFormats.INSTANCE;
			Context requireContext = requireContext();
			// The start time is turned into text relative to the current clock once, when the view
			// is created.
			liveTvBannerTimeTextView.setText( dateFormats.formatRelativeDate( requireContext, tvInfo.getStartTime().getTime(), System.currentTimeMillis() ) );
		}
		// The whole banner root handles taps.
		view.setOnClickListener( new View.OnClickListener() {
			@Override
			public final void onClick( View item ) {
				final class ClickAction extends Lambda<Unit> implements Function0<Unit> {
					ClickAction() {
						super( 0 );
					}

					public final void perform() {
						// Unlike the quiz banner, no further check runs here: once the action is
						// invoked, the live activity starts.
						LiveTvBannerFragment.this.startActivity( new Intent( LiveTvBannerFragment.this.getContext(), LiveActivity.class ) );
					}

					@Override
					public Unit invoke() {
						this.perform();
						return Unit.INSTANCE;
					}
				}

				// The start-activity step is handed to checkLogin as a Function0 instead of
				// running directly.
				FragmentUtilsKt.checkLogin( LiveTvBannerFragment.this, new ClickAction() );
			}
		} );
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The cache holds views of the destroyed view, so it must be emptied before a new view is
		// created.
		this.clearViewCache();
	}

	/**
	 * Maps layout ids to views found under getView(); it is filled lazily.
	 */
	private HashMap viewCache;

	public void clearViewCache() {
		if( this.viewCache != null ) {
			this.viewCache.clear();
		}
	}

	/**
	 * Returns null without caching when getView() is null. A stored null result is looked up again on
	 * the next call.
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
