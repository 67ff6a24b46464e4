/*
 * Abstract LoopPagerAdapter subclass that only passes its FragmentManager to the superclass
 * constructor.
 */
package com.lanbelor.acropolis.mobile.view.pick.viewpager;

import androidx.fragment.app.FragmentManager;

public abstract class BasePickPagerAdapter extends LoopPagerAdapter {
    protected BasePickPagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
