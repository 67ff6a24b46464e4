/*
 * Converts dp to pixels using the context's display density. Also picks one of three placeholder
 * colour resources from a content id.
 */
package com.lanbelor.acropolis.mobile.util;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import androidx.annotation.ColorRes;

import com.lanbelor.acropolis.mobile.R;

import org.jetbrains.annotations.NotNull;

import kotlin.math.MathKt;

public final class DisplayUtils {
    public static final DisplayUtils INSTANCE = new DisplayUtils();

    private DisplayUtils() {}

    public final int dpToPx(int dp, @NotNull Context context) {
        // The result is rounded to the nearest pixel: 3 dp at density 2.625 is 7.875, which gives
        // 8 px.
        return MathKt.roundToInt((float)dp * this.getDisplayMetrics(context).density);
    }

    @NotNull
    public final DisplayMetrics getDisplayMetrics(@NotNull Context context) {
        Resources resources = context.getResources();

        return resources.getDisplayMetrics();
    }

    @ColorRes
    public final int colorForContentId(@NotNull String contentId) {
        // The first character is dropped and the rest is parsed as a number modulo 3, so "A7"
        // gives 1 and blank_2. Empty or non-numeric ids, and numbers too big for int, throw and
        // fall back to 0 (blank_1). A negative number such as "A-4" gives -1, which lands in the
        // default branch (blank_3).
        int colorNo;
        try {
            String numberPart = contentId.substring(1);

            colorNo = Integer.parseInt(numberPart) % 3;
        } catch (Exception ignored) {
            colorNo = 0;
        }

        int color;
        switch (colorNo) {
            case 0:
                color = R.color.blank_1;
                break;
            case 1:
                color = R.color.blank_2;
                break;
            default:
                color = R.color.blank_3;
        }

        return color;
    }
}
