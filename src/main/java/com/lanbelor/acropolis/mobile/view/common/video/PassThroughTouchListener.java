/*
 * A touch listener, shared as a single instance, that hands each event straight to the touched
 * view's own onTouchEvent, so SlideSeekBar's built-in platform dragging runs unchanged.
 */
package com.lanbelor.acropolis.mobile.view.common.video;

import android.view.MotionEvent;
import android.view.View;

final class PassThroughTouchListener implements View.OnTouchListener {
    public static final PassThroughTouchListener INSTANCE;

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return v.onTouchEvent(event);
    }

    private PassThroughTouchListener() {
    }

    static {
        PassThroughTouchListener listener = new PassThroughTouchListener();
        INSTANCE = listener;
    }
}
