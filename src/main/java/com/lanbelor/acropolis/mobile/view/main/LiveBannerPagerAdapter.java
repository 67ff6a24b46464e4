/*
 * Builds the live banner pages from the current Live: getCount adds one page for TV info and one
 * for quiz info. getItem picks the fragment for each position, and setLive swaps the data and asks
 * the pager to refresh.
 */
package com.lanbelor.acropolis.mobile.view.main;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.lanbelor.acropolis.mobile.model.data.Live;

public final class LiveBannerPagerAdapter  extends FragmentStatePagerAdapter {

	private Live live;

	public LiveBannerPagerAdapter( FragmentManager fm ) {
		super( fm, 1 );
	}

	@Override
	public int getCount() {
		// Example: TV and quiz info present gives 2 pages, only quiz info gives 1, and a null live
		// gives 0.
		int pages = 0;
		if( live != null ) {
			if( live.getTvInfo() != null ) {
				pages += 1;
			}
			if( live.getQuizInfo() != null ) {
				pages += 1;
			}
		}
		return pages;
	}

	// -2 (no position) makes every page get recreated when the live data changes
	@Override
	public int getItemPosition( Object object ) {
		return -2;
	}

	@Override
	public Fragment getItem( int position ) {
		final Fragment fragment;
		// The TV banner, when present, always takes position 0. So with only quiz info, position 0
		// must fall back to the quiz banner, and any later position is the quiz banner.
		switch( position ) {
			case 0:
				fragment = (live.getTvInfo() != null) ?
						new LiveTvBannerFragment() :
						new LiveQuizBannerFragment();
				break;
			default:
				fragment = new LiveQuizBannerFragment();
				break;
		}
		return fragment;
	}

	public final void setLive( Live live ) {
		this.live = live;
		// With getItemPosition returning no position, this refresh rebuilds the pages from the new
		// live.
		notifyDataSetChanged();
	}
}
