package com.lanbelor.acropolis.mobile.extensions;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.util.TypedValue;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.lanbelor.acropolis.mobile.R;

import kotlin.jvm.internal.Intrinsics;

public final class ContextUtilsKt {

    public static final int getColor(final Context $this$color, final int colorId) {
        Intrinsics.checkNotNullParameter($this$color, "$this$color");
        return ContextCompat.getColor($this$color, colorId);
    }

    /**
     * The attribute's data is treated as a complex dimension and converted to pixels, for example
     * 56dp at density 2.0 gives 112 px. Returns 0 when the theme does not resolve the attribute.
     */
    public static final int getPixelSizeFromAttr(final Context $this$getPixelSizeFromAttr, final int attrRes) {
        Intrinsics.checkNotNullParameter($this$getPixelSizeFromAttr, "$this$getPixelSizeFromAttr");
        final TypedValue typedValue = new TypedValue();
        if ($this$getPixelSizeFromAttr.getTheme().resolveAttribute(attrRes, typedValue, true)) {
            final int data = typedValue.data;
            final Resources resources = $this$getPixelSizeFromAttr.getResources();
            Intrinsics.checkNotNullExpressionValue(resources, "resources");
            return TypedValue.complexToDimensionPixelSize(data, resources.getDisplayMetrics());
        }
        return 0;
    }

    public static final void startShareActivity(final Context $this$startShareActivity, final String text, final String title) {
        Intrinsics.checkNotNullParameter($this$startShareActivity, "$this$startShareActivity");
        Intrinsics.checkNotNullParameter(text, "text");
        Intrinsics.checkNotNullParameter(title, "title");
        // Plain-text ACTION_SEND always wrapped in a chooser titled with title, so no default
        // share target is chosen silently.
        final Intent intent = new Intent();
        intent.setAction("android.intent.action.SEND");
        intent.putExtra("android.intent.extra.TEXT", text);
        intent.setType("text/plain");
        $this$startShareActivity.startActivity(Intent.createChooser(intent, title));
    }

    public static final void showToast(final Context $this$toast, final int string, final int duration) {
        Intrinsics.checkNotNullParameter($this$toast, "$this$toast");
        Toast.makeText($this$toast, string, duration).show();
    }

    public static final void showToast(final Context $this$toast, final CharSequence text, final int duration) {
        Intrinsics.checkNotNullParameter($this$toast, "$this$toast");
        Intrinsics.checkNotNullParameter(text, "text");
        Toast.makeText($this$toast, text, duration).show();
    }

    public static void showToast$default(final Context context, final int string, final int duration, final int mask, final Object handler) {
        // A duration of 0 is Toast.LENGTH_SHORT.
        showToast(context, string, (mask & 2) != 0 ? 0 : duration);
    }

    /**
     * y is the offset in pixels from the top edge.
     */
    public static final void showToastAtTop(final Context $this$toastTop, final int string, final int duration, final int y) {
        Intrinsics.checkNotNullParameter($this$toastTop, "$this$toastTop");
        final Toast toast = Toast.makeText($this$toastTop, string, duration);
        // Gravity.TOP | Gravity.CENTER_HORIZONTAL
        toast.setGravity(49, 0, y);
        toast.show();
    }

    public static void showToastAtTop$default(final Context context, final int string, final int duration, final int y, final int mask, final Object handler) {
        // When omitted, the duration is short and y comes from the toast_top_offset dimension.
        showToastAtTop(context, string, (mask & 2) != 0 ? 0 : duration,
                (mask & 4) != 0 ? context.getResources().getDimensionPixelSize(R.dimen.toast_top_offset) : y);
    }
}
