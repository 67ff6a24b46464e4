/*
 * An input filter that keeps only characters matching its pattern and stops at the first
 * whitespace. Returning null accepts the typed text unchanged. Otherwise the rebuilt text is
 * returned, with spans copied over when the source is Spanned.
 */
package com.lanbelor.acropolis.mobile.view.common.hashtag;

import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;

import java.util.regex.Pattern;

import kotlin.text.CharsKt;

final class MultiLineFilter
implements InputFilter {
    public static final MultiLineFilter INSTANCE = new MultiLineFilter();

    @Override
    public final CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        Pattern pattern = Pattern.compile("^[a-zA-Z0-9\uac00-\ud7a3\u3131-\u314e\u314f-\u3163\\u318D\\u119E\\u11A2\\u2022\\u2025a\\u00B7\\uFE55\n ]+$");
        StringBuilder stringBuilder = new StringBuilder(end - start);
        CharSequence filtered = stringBuilder;
        boolean keepOriginal = true;
        for (int index = start; index < end; ++index) {
            char c = source.charAt(index);
            // a whitespace ends the input: keep it and drop the rest
            if (CharsKt.isWhitespace(c)) {
                // The whitespace check runs before the pattern, so any whitespace character is
                // kept even if the pattern lacks it. For example, "ab cd" becomes "ab ".
                stringBuilder.append(c);
                keepOriginal = false;
                break;
            }
            // Rejected characters are dropped and the scan goes on, so "ab!c" becomes "abc".
            if (!pattern.matcher(Character.toString(c)).matches()) {
                keepOriginal = false;
                continue;
            }
            stringBuilder.append(c);
        }
        // keepOriginal is still true only when every character matched and no whitespace appeared.
        if (keepOriginal) {
            filtered = null;
            return filtered;
        }
        if (source instanceof Spanned) {
            SpannableString spannableString = new SpannableString(filtered);
            TextUtils.copySpansFrom((Spanned) source, start, stringBuilder.length(), null, spannableString, 0);
            return spannableString;
        }
        return filtered;
    }
}
