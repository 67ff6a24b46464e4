/*
 * Forwards each touch on a view to a gesture detector and returns the detector's result as
 * "handled". When that result is false, the view's own touch handling, such as pager swiping,
 * still runs.
 */
package com.lanbelor.acropolis.mobile.view.knowledge;

import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.GestureDetectorCompat;

final class CardTouchListener implements View.OnTouchListener {
    final GestureDetectorCompat gestureDetector;

    CardTouchListener(GestureDetectorCompat gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return this.gestureDetector.onTouchEvent(motionEvent);
    }
}
