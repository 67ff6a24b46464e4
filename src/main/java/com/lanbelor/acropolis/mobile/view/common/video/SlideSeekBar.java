/*
 * A seek bar that can cap how far the user may seek. limitPercentage is a fraction of max set by
 * its owner. While limiting is on, TouchListener consumes every touch, reports start and stop to
 * the user listener, and feeds events to a GestureDetector. SeekGestureListener turns each tap or
 * drag x coordinate into progress, clamps it in setInternalProgress and reports it with fromUser
 * true. With limiting off, setLimit installs PassThroughTouchListener, so the platform's own
 * dragging runs and reaches the user listener through the wrapper registered in
 * setOnSeekBarChangeListener, with no clamping.
 */
package com.lanbelor.acropolis.mobile.view.common.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.util.DebugLog;
import com.lanbelor.acropolis.mobile.util.DisplayUtils;

import java.util.HashMap;

public final class SlideSeekBar extends AppCompatSeekBar {
    private float factor = 1.0F;
    private View.OnTouchListener touchListener;
    private OnSeekBarChangeListener userListener;
    private GestureDetector tapDetector;
    /**
     * Starts true to match the constructor, which installs the limiting touch listener.
     */
    private boolean limitEnabled = true;
    /**
     * A fraction of max between 0 and 1 in normal use. At its default of 0, a limited bar can only
     * be seeked to 0.
     */
    private float limitPercentage;
    private HashMap _$_findViewCache;

    public SlideSeekBar(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        touchListener = (View.OnTouchListener) (new TouchListener(this));
        initGestures();
    }

    /**
     * Static access that lets the nested listeners read userListener.
     */
    public static final OnSeekBarChangeListener access$getUserListener$p(SlideSeekBar $this) {
        return $this.userListener;
    }

    public static final void access$seekToProgress(SlideSeekBar $this, int progress) {
        $this.setInternalProgress(progress);
    }

    // Clamps the progress to the allowed limit while limiting is enabled
    private final void setInternalProgress(int progress) {
        // For example, max 1000 × 0.4 gives limit 400, so a request for 650 becomes 400 while
        // limiting is on and stays 650 when it is off. The float product is truncated, so 0.3333 ×
        // 1000 gives 333.
        int limit = (int) ((float) this.getMax() * this.limitPercentage);
        DebugLog.instance
                .debug("VideoPlayerFragment",
                        "setInternalProgress> newProgress = " + progress + ", limitProgress = "
                                + limit);

        if (this.limitEnabled && progress > limit) {
            progress = limit;
        }

        this.setProgress(progress);
    }

    public View findCachedView(int i) {
        if (_$_findViewCache == null) {
            _$_findViewCache = new HashMap();
        }
        View view = (View) _$_findViewCache.get(i);
        if (view == null) {
            view = findViewById(i);
            _$_findViewCache.put(i, view);
        }
        return view;
    }

    @SuppressLint({"ClickableViewAccessibility"})
    public final void initGestures() {
        this.tapDetector = new GestureDetector(this.getContext(),
                new SeekGestureListener());
        this.setOnTouchListener(this.touchListener);
    }

    public final float getFactor() {
        return this.factor;
    }

    public final float getMLimitProgressPercentage() {
        return this.limitPercentage;
    }

    public final android.view.View.OnTouchListener getMOnTouchListener() {
        return this.touchListener;
    }

    public final GestureDetector getTapGestureListener() {
        return this.tapDetector;
    }

    public final void setFactor(float factor) {
        this.factor = factor;
    }

    @SuppressLint({"ClickableViewAccessibility"})
    public final void setLimit(boolean limit) {
        this.limitEnabled = limit;
        SlideSeekBar timeSeekBar;
        if (limit) {
            timeSeekBar = (SlideSeekBar) this.findCachedView(ViewIds.timeSeekBar);
            timeSeekBar.setOnTouchListener(this.touchListener);
        } else {
            timeSeekBar = (SlideSeekBar) this.findCachedView(ViewIds.timeSeekBar);
            timeSeekBar.setOnTouchListener((OnTouchListener)
                    PassThroughTouchListener.INSTANCE);
        }
    }

    public final void setMLimitProgressPercentage(float limitPercentage) {
        this.limitPercentage = limitPercentage;
    }

    public final void setMOnTouchListener(android.view.View.OnTouchListener
                                                  listener) {
        // Only stores the listener; it is attached the next time setLimit(true) runs.
        touchListener = listener;
    }

    @Override
    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.userListener = listener;
        super.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                OnSeekBarChangeListener listener = access$getUserListener$p(SlideSeekBar.this);
                if (listener != null) {
                    listener.onProgressChanged(seekBar, progress, fromUser);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                OnSeekBarChangeListener listener = access$getUserListener$p(SlideSeekBar.this);
                if (listener != null) {
                    listener.onStartTrackingTouch(seekBar);
                }

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                OnSeekBarChangeListener listener = access$getUserListener$p(SlideSeekBar.this);
                if (listener != null) {
                    listener.onStopTrackingTouch(seekBar);
                }

            }
        });
    }

    public final void setTapGestureListener(GestureDetector detector) {
        tapDetector = detector;
    }

    /**
     * While the seek bar is limited, its touches go to the tap and scroll detector, which seeks no
     * further than the limit; the user listener still hears where tracking starts and stops.
     */
    private static final class TouchListener implements View.OnTouchListener {
        private final SlideSeekBar seekBar;

        TouchListener(SlideSeekBar seekBar) {
            this.seekBar = seekBar;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            OnSeekBarChangeListener listener = access$getUserListener$p(seekBar);
            if (listener != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                listener.onStartTrackingTouch(seekBar);
            }
            seekBar.getTapGestureListener().onTouchEvent(event);
            if (listener != null && (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)) {
                listener.onStopTrackingTouch(seekBar);
            }
            return true;
        }
    }

    /**
     * Tap and drag map position to progress with the same formula, and both report the clamped
     * result rather than the raw one.
     */
    private final class SeekGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            DebugLog.instance.debug("VideoPlayerFragment", "distanceX = " + distanceX);
            SeekBar seekBar = (SeekBar) SlideSeekBar.this;
            DisplayUtils displayUtils = DisplayUtils.INSTANCE;
            Context context = SlideSeekBar.this.getContext();
            int thumbWidth = displayUtils.dpToPx(11, context);
            float x = e2.getX();
            int paddingStart = SlideSeekBar.this.getPaddingStart();
            // The half thumb width is added before scaling by the full view width. For example, x
            // 266, padding 16, thumb 22 px and width 500 give (266 − 16 + 11) / 500 × 1000 = 522.
            int newProgress = (int) ((x - (float) paddingStart + (float) thumbWidth / 2.0F) / (float) (SlideSeekBar.this.getRight() - SlideSeekBar.this.getLeft()) * (float) SlideSeekBar.this.getMax());
            // The comparison uses the unclamped value, so at the limit each move still calls the
            // listener, which then receives the clamped progress.
            if (newProgress != SlideSeekBar.this.getProgress()) {
                SlideSeekBar.access$seekToProgress(SlideSeekBar.this, newProgress);
                OnSeekBarChangeListener listener = SlideSeekBar.access$getUserListener$p(SlideSeekBar.this);
                if (listener != null) {
                    listener.onProgressChanged(seekBar, SlideSeekBar.this.getProgress(), true);
                }
            }

            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            SeekBar seekBar = (SeekBar) SlideSeekBar.this;
            DisplayUtils displayUtils = DisplayUtils.INSTANCE;
            Context context = SlideSeekBar.this.getContext();
            int thumbWidth = displayUtils.dpToPx(11, context);
            float x = e.getX();
            int paddingStart = SlideSeekBar.this.getPaddingStart();
            int newProgress = (int) ((x - (float) paddingStart + (float) thumbWidth / 2.0F) / (float) (SlideSeekBar.this.getRight() - SlideSeekBar.this.getLeft()) * (float) SlideSeekBar.this.getMax());
            if (newProgress != SlideSeekBar.this.getProgress()) {
                SlideSeekBar.access$seekToProgress(SlideSeekBar.this, newProgress);
                OnSeekBarChangeListener listener = SlideSeekBar.access$getUserListener$p(SlideSeekBar.this);
                if (listener != null) {
                    listener.onProgressChanged(seekBar, SlideSeekBar.this.getProgress(), true);
                }
            }

            return true;
        }

        public SeekGestureListener() {
        }
    }
}
