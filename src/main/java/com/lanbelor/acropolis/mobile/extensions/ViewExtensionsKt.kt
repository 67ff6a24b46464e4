/*
 * Adds View helpers that show and hide the soft keyboard, set backgrounds from the theme or from
 * resources, and move an EditText's cursor to the end.
 */
@file:JvmName("ViewExtensionsKt")

package com.lanbelor.acropolis.mobile.extensions

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

/**
 * Function extensions for View call
 *
 */
fun View.showKeyboard(onAfter: () -> Unit = NoOpFunction) {
    // The work runs after a 200 ms delay. Focus is requested before showSoftInput so that the
    // keyboard targets this view, and onAfter runs once the request has been issued.
    postDelayed({
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        this.requestFocus()
        inputMethodManager.showSoftInput(this, 0)
        onAfter()
    }, 200L)
}

fun View.hideKeyboard(): Boolean {
    // This returns the InputMethodManager result, or false if a RuntimeException is thrown.
    return try {
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(windowToken, 0)
    } catch (ignored: RuntimeException) {
        false
    }
}

fun View.setSelectableItemBackgroundResource() {
    val outValue = TypedValue()
    // Resolving with resolveRefs true makes resourceId point at the ripple drawable resource
    // rather than at an attribute reference.
    context.theme.resolveAttribute(android.R.attr.selectableItemBackground, outValue, true)
    setBackgroundResource(outValue.resourceId)
}

/**
 * Set background color from color resource ID
 */
fun View.setBackgroundColorFromId(colorId: Int) {
    setBackgroundColor(context.color(colorId))
}

fun EditText.setSelectionFromLastIndex() {
    // length() puts the cursor after the last character.
    setSelection(length())
}
