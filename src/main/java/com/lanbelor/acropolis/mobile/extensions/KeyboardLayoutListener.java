/*
 * Reports keyboard visibility to an RxJava emitter. On each global layout pass, it measures how
 * much of the given height lies below the bottom of the view's visible window frame, then pushes a
 * new KeyboardStatus every time.
 */
package com.lanbelor.acropolis.mobile.extensions;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import io.reactivex.ObservableEmitter;

final class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    final View view;
    final int height;
    final ObservableEmitter emitter;
    
    KeyboardLayoutListener(final View view, final int height, final ObservableEmitter emitter) {
        this.view = view;
        this.height = height;
        this.emitter = emitter;
    }
    
    @Override
    public final void onGlobalLayout() {
        final Rect r = new Rect();
        this.view.getWindowVisibleDisplayFrame(r);
        // For example, a height of 2000 and a frame bottom of 1200 give 800, which is above the
        // cutoff of 300, so shown is true.
        final int remainingHeight = this.height - r.bottom;
        // 화면 높이의 15%를 넘게 가려지면 키보드가 보이는 것으로 판단
        if (remainingHeight > this.height * 0.15) {
            this.emitter.onNext(new KeyboardStatus(remainingHeight, true));
        }
        else {
            this.emitter.onNext(new KeyboardStatus(remainingHeight, false));
        }
    }
}
