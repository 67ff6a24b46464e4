package com.lanbelor.acropolis.mobile.extensions;

import android.graphics.drawable.Drawable;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import kotlin.jvm.internal.Intrinsics;

public final class FabUtilsKt {

    public static final void setFabImageDrawable(final FloatingActionButton $this$setImageDrawable, final boolean animate, final Drawable drawable) {
        Intrinsics.checkNotNullParameter($this$setImageDrawable, "$this$setImageDrawable");
        // When animate is true, the button is hidden before the image swap if it is shown or about
        // to be, and shown again after it.
        if (animate && ($this$setImageDrawable.isShown() || $this$setImageDrawable.isOrWillBeShown())) {
            $this$setImageDrawable.hide();
        }
        $this$setImageDrawable.setImageDrawable(drawable);
        if (animate) {
            $this$setImageDrawable.show();
        }
    }
}
