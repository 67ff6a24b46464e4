/*
 * Function object that is true for any ImageView or TextView, including subclasses of either.
 */
package com.lanbelor.acropolis.mobile.view.main

import android.view.View
import android.widget.ImageView
import android.widget.TextView

internal object ImageOrTextViewPredicate : (View) -> Boolean {
    override fun invoke(view: View): Boolean {
        return view is ImageView || view is TextView
    }
}
