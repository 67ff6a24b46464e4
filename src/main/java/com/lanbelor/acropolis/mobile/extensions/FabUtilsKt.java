package com.lanbelor.acropolis.mobile.extensions;

import android.graphics.drawable.Drawable;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import kotlin.jvm.internal.Intrinsics;

public final class FabUtilsKt {

    public static final void setFabImageDrawable(final FloatingActionButton $this$setImageDrawable, final boolean animate, final Drawable drawable) {
        Intrinsics.checkNotNullParameter($this$setImageDrawable, "$this$setImageDrawable");
        // The call before the image swap runs only when the button is shown or n() holds. The call
        // after it runs only when animate is true.
        if ($this$setImageDrawable.isShown() || $this$setImageDrawable.n()) {
            $this$setImageDrawable.k();
        }
        $this$setImageDrawable.setImageDrawable(drawable);
        if (animate) {
            $this$setImageDrawable.t();
        }
    }
}
