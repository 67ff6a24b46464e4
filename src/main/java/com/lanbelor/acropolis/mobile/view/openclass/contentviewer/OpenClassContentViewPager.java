/*
 * A ViewPager that turns off paging swipes while the device is in landscape and the system
 * auto-rotate setting is off; in every other case touch events reach the normal ViewPager
 * handling. Both touch entry points run the same check on each event, so the gate follows the
 * setting and the current orientation without keeping any state.
 */
package com.lanbelor.acropolis.mobile.view.openclass.contentviewer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public final class OpenClassContentViewPager extends ViewPager {

    private boolean isAutoRotateAllowed() {
        try {
            boolean isAuto = Settings.System.getInt(getContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION) == 1;
            boolean isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

            // Example: auto-rotate off (value 0) in landscape gives false, so swipes are ignored;
            // auto-rotate off in portrait, or auto-rotate on in either orientation, gives true.
            return isAuto || !isLandscape;
        } catch (Settings.SettingNotFoundException e) {
            throw rethrowUnchecked(e);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The && short-circuits, so when swiping is blocked the superclass never sees the event
        // and cannot start a drag.
        return isAutoRotateAllowed() && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return isAutoRotateAllowed() && super.onTouchEvent(ev);
    }

    public OpenClassContentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
