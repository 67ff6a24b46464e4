/*
 * Supplies the three ranking tabs of a pager, one RankingFragment instance per position.
 */
package com.lanbelor.acropolis.mobile.view.ranking;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public final class RankingPagerAdapter extends FragmentPagerAdapter {

    public RankingPagerAdapter(FragmentManager fm) {
        // Passing 1 selects the FragmentPagerAdapter mode in which only the current fragment is
        // resumed.
        super(fm, 1);
    }

    @Override
    public int getCount() {
        // This count must match the cases in getItem, where position 3 or higher would throw.
        return 3;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return RankingFragment.FACTORY.newFirstTabInstance();
            case 1:
                return RankingFragment.FACTORY.newSecondTabInstance();
            case 2:
                return RankingFragment.FACTORY.newThirdTabInstance();
            default:
                throw new IllegalStateException("Must be implement RankingPagerAdapter");
        }
    }
}
