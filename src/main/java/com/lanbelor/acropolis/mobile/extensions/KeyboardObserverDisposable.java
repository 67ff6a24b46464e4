/*
 * Removes a global layout listener from the given view's tree observer when an RxJava source is
 * cancelled, so that the listener stops receiving layout callbacks once the subscription ends.
 */
package com.lanbelor.acropolis.mobile.extensions;

import android.view.View;
import android.view.ViewTreeObserver;

import io.reactivex.functions.Cancellable;
import kotlin.jvm.internal.Intrinsics;

final class KeyboardObserverDisposable implements Cancellable
{
    final View view;
    final ViewTreeObserver.OnGlobalLayoutListener listener;
    
    KeyboardObserverDisposable(final View view, final ViewTreeObserver.OnGlobalLayoutListener listener) {
        this.view = view;
        this.listener = listener;
    }
    
    @Override
    public final void cancel() {
        final View view = this.view;
        Intrinsics.checkNotNullExpressionValue(view, "rootView");
        view.getViewTreeObserver().removeOnGlobalLayoutListener(this.listener);
    }
}
