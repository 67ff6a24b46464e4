/*
 * Forwards every touch on a view to a gesture detector and returns the detector's result as
 * whether the touch was consumed.
 */
package com.lanbelor.acropolis.mobile.view.openclass.authoringtool

import android.view.MotionEvent
import android.view.View
import androidx.core.view.GestureDetectorCompat

class GestureTouchListener(private val detector: GestureDetectorCompat) : View.OnTouchListener {

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        return detector.onTouchEvent(event)
    }
}
