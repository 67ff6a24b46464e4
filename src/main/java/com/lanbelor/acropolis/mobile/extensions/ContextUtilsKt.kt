/*
 * Context extensions that wrap routine framework calls: color lookup through ContextCompat,
 * resolving a theme dimension, a plain-text share chooser, and toasts. Each call acts on the
 * receiver at once and keeps no state.
 */
@file:JvmName("ContextUtilsKt")

package com.lanbelor.acropolis.mobile.extensions

import android.content.Context
import android.content.Intent
import android.util.TypedValue
import android.view.Gravity
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.lanbelor.acropolis.mobile.R

@JvmName("getColor")
fun Context.color(colorId: Int): Int {
    return ContextCompat.getColor(this, colorId)
}

fun Context.getPixelSizeFromAttr(attrRes: Int): Int {
    val typedValue = TypedValue()
    // The attribute is resolved through the theme, following references. If it is unset, the
    // result is 0. Otherwise its complex dimension data is converted to whole pixels for the
    // current display metrics.
    if (theme.resolveAttribute(attrRes, typedValue, true)) {
        val data = typedValue.data
        return TypedValue.complexToDimensionPixelSize(data, resources.displayMetrics)
    }
    return 0
}

/**
 * Wraps an ACTION_SEND plain-text intent in a chooser titled with title.
 */
fun Context.startShareActivity(text: String, title: String) {
    val intent = Intent()
    intent.setAction("android.intent.action.SEND")
    intent.putExtra("android.intent.extra.TEXT", text)
    intent.setType("text/plain")
    startActivity(Intent.createChooser(intent, title))
}

/**
 * This overload takes a string resource id, while the one below takes text. Both default to the
 * short duration.
 */
@JvmOverloads
fun Context.showToast(string: Int, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, string, duration).show()
}

@JvmOverloads
fun Context.showToast(text: CharSequence, duration: Int = Toast.LENGTH_SHORT) {
    Toast.makeText(this, text, duration).show()
}

/**
 * y is the offset in pixels from the top edge. When omitted, the duration is short and y comes
 * from the toast_top_offset dimension.
 */
@JvmOverloads
fun Context.showToastAtTop(
    string: Int,
    duration: Int = Toast.LENGTH_SHORT,
    y: Int = resources.getDimensionPixelSize(R.dimen.toast_top_offset)
) {
    val toast = Toast.makeText(this, string, duration)
    // The x offset is 0, so the toast is centered horizontally and sits y pixels below the top
    // edge.
    toast.setGravity(Gravity.TOP or Gravity.CENTER_HORIZONTAL, 0, y)
    toast.show()
}
