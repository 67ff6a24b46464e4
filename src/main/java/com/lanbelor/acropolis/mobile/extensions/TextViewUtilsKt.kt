/*
 * TextView extensions for styling and watching text: keyword highlighting with spans, bold
 * toggling, locale number formatting, color by resource id, and a text-change hook that returns
 * its watcher.
 */
@file:JvmName("TextViewUtilsKt")

package com.lanbelor.acropolis.mobile.extensions

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.CharacterStyle
import android.widget.TextView

import com.lanbelor.acropolis.mobile.view.common.SimpleTextWatcher

import java.text.NumberFormat

/**
 * Without a style, matches are underlined.
 */
@JvmOverloads
fun TextView.highlight(keywords: List<String>, style: () -> CharacterStyle = UnderlineSpanFactory.INSTANCE) {
    val span = SpannableString(text)
    var startIndex = 0
    while (true) {
        // Each pass finds the earliest case-insensitive match of any keyword from startIndex.
        // Empty keywords are dropped because they would match with length 0 and startIndex would
        // never advance. Example: "Apple pie" with ["pie"] spans 6 to 9, then the search from 9
        // finds nothing.
        val rangeKeyword = text.findAnyOf(keywords.filter { it.isNotEmpty() }, startIndex, true) ?: break
        startIndex = rangeKeyword.first + rangeKeyword.second.length
        // style is invoked once per match because setting the same span object again would move it
        // instead of adding another.
        span.setSpan(style.invoke(), rangeKeyword.first, startIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
    }
    setText(span)
}

fun TextView.onTextChanged(block: (String, Int) -> Unit): TextWatcher {
    val textWatcher = object : SimpleTextWatcher() {
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            // block gets the full new text and its length, not the range that changed.
            block.invoke(s.toString(), s.length)
        }
    }
    addTextChangedListener(textWatcher)
    return textWatcher
}

@JvmName("setBold")
fun TextView.bold(isBold: Boolean) {
    setTypeface(null, if (isBold) Typeface.BOLD else Typeface.NORMAL)
}

fun TextView.setNumberFormatText(number: Number) {
    text = number.toNumberFormatString()
}

fun TextView.setTextColorFromId(colorId: Int) {
    setTextColor(context.color(colorId))
}

fun Number.toNumberFormatString(): String {
    // Uses the default locale's grouping, e.g. 1234567 becomes "1,234,567" in an English locale.
    return NumberFormat.getNumberInstance().format(this)
}
