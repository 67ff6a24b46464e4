/*
 * A full-size overlay of playback controls for a MediaPlayerControl: a play/pause/replay button, a
 * seek bar scaled 0–1000, current and total time labels and a resolution label. show() makes it
 * visible, refreshes progress and, only while playing, schedules hideRunnable. hide() makes it
 * invisible and stops updateRunnable, which otherwise re-runs updateProgress on each whole second
 * while shown, playing and not dragging. lastPosition records the furthest position reached and is
 * passed to SlideSeekBar as the fraction of the bar that can be seeked to. Visibility changes are
 * published on showingSubject, and the end of each drag is published on seekStopSubject.
 * updatePlayButton reads player with no null check, so setMediaPlayer has to come before show,
 * refresh or any click.
 */
package com.lanbelor.acropolis.mobile.view.common.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.MediaController.MediaPlayerControl;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanbelor.acropolis.mobile.R;
import com.lanbelor.acropolis.mobile.ViewIds;
import com.lanbelor.acropolis.mobile.util.DateFormats;

import io.reactivex.subjects.BehaviorSubject;
import kotlin.Unit;

import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;

public final class MediaController extends FrameLayout {
    public static final Companion Companion = new Companion();

    /**
     * When false, show() returns at once, so nothing can make the controller visible through show;
     * hide() still works.
     */
    private boolean controllerEnabled = true;
    private StringBuilder formatBuilder;
    private Formatter formatter;
    /**
     * Furthest playback position in ms. updateProgress only ever raises it, setProgressLimit can
     * set it to any value, and resetProgress sets it to 0.
     */
    private int lastPosition;
    private int duration;
    private boolean tracking;
    /**
     * Starts true, so the first show() skips the become-visible block and the first hide() is the
     * one that acts.
     */
    private boolean showing = true;
    /**
     * When the player is not playing, this decides between the replay icon and the play icon.
     */
    private boolean completed;
    private MediaPlayerControl player;
    /**
     * Receives every value passed to setMShowing and replays the latest one to new subscribers. It
     * holds no value until the first show or hide.
     */
    private final BehaviorSubject<Boolean> showingSubject = BehaviorSubject.create();
    /**
     * Emits once at the end of each seek-bar drag, after the new position has been applied.
     */
    private BehaviorSubject<Unit> seekStopSubject = BehaviorSubject.create();

    /**
     * Posted by show() with its timeout. show(0) and each later show(n) during playback remove it
     * first.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public final void run() {
            hide();
        }
    };

    // Refreshes the progress once per second while the controller is visible and playing
    private final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            int initialPos = updateProgress();

            if (!tracking
                    && showing
                    && player.isPlaying()) {
                // The delay lands the next run on the next whole second: at 12,345 ms it waits
                // 1000 − 345 = 655 ms, so the time label changes on the second. When
                // updateProgress returned 0, the wait is a full 1000 ms.
                postDelayed(updateRunnable, 1000L - (initialPos % 1000));
            }
        }
    };

    private HashMap _$_findViewCache;

    /**
     * After toggling, show(3000) restarts the hide countdown. If playback was just paused, show
     * schedules no hide, so the controller stays up.
     */
    private final View.OnClickListener pauseClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            togglePlayback();
            show(3000);
        }
    };

    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            // Only user seeks move the player. The setProgress calls in updateProgress report
            // fromUser false, so they don't loop back into seekTo.
            if (fromUser == false) {
                return;
            }

            long duration = player != null ? (long) player.getDuration() : 0;
            // Progress is per mille of the duration. For example, 120,000 ms × 250 / 1000 = 30,000
            // ms. Long arithmetic matters here: 7,200,000 × 1000 exceeds the int range.
            long newPosition = (duration * (long) progress) / 1000L;

            player.seekTo((int) newPosition);
            TextView currentTimeTextView = (TextView) findCachedView(ViewIds.currentTimeTextView);
            currentTimeTextView.setText(
                    DateFormats.INSTANCE.formatDuration((newPosition / 1000)));
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // The one-hour timeout keeps the controller up while the finger is down (it is
            // scheduled only during playback). Setting tracking and removing updateRunnable stop
            // periodic setProgress calls from fighting the thumb.
            show(3600000);
            tracking = true;
            removeCallbacks(updateRunnable);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Order matters. tracking is cleared first so updateProgress writes again. completed
            // is cleared because a seek moves away from the end. show(3000) replaces the one-hour
            // timeout. The loop is restarted, and subscribers are notified last.
            tracking = false;
            completed = false;
            updateProgress();
            updatePlayButton();
            show(3000);
            post(updateRunnable);
            seekStopSubject.onNext(Unit.INSTANCE);
        }
    };

    private final void togglePlayback() {
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.start();
            // setCompleted(false) only clears the flag; it neither shows the controller nor
            // changes seek limits.
            setCompleted(false);
        }

        updatePlayButton();
    }

    /**
     * Runs from onFinishInflate. The child layout already exists by then because the constructor
     * added it. A max of 1000 makes progress a per-mille value of the duration.
     */
    private final void initViews() {
        ((ImageButton) findCachedView(ViewIds.pauseImageButton))
                .requestFocus();
        ((ImageButton) findCachedView(ViewIds.pauseImageButton))
                .setOnClickListener(pauseClickListener);

        ((SlideSeekBar) findCachedView(ViewIds.timeSeekBar))
                .setOnSeekBarChangeListener(seekBarListener);
        SeekBar timeSeekBar = (SlideSeekBar) findCachedView(ViewIds.timeSeekBar);
        timeSeekBar.setMax(1000);

        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
    }

    private final View inflateView() {
        // Inflating with a null parent drops the root's XML layout params; initLayout supplies
        // MATCH_PARENT in both directions instead.
        return LayoutInflater.from(getContext())
                .inflate(R.layout.view_mediacontroller, null);
    }

    @SuppressLint("ClickableViewAccessibility")
    private final void setInternalSeekBarDraggable(boolean canSeek) {
        ((SlideSeekBar) findCachedView(ViewIds.timeSeekBar))
                .setLimit(!canSeek);
    }

    /**
     * Every visibility change goes through here, so the field and showingSubject always agree.
     */
    private final void setMShowing(boolean showing) {
        this.showing = showing;
        showingSubject.onNext(showing);
    }

    private final void initLayout() {
        LayoutParams params
                = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // Clears any existing children so the inflated layout is the only child. It runs from the
        // constructor, before any view is cached.
        removeAllViews();
        addView(inflateView(), params);
    }

    /**
     * Returns the current position in ms, or 0 without touching any view when there is no player
     * or a drag is in progress. For example, position 45,000 with duration 180,000 gives progress
     * 250. If lastPosition is 60,000, the seek limit becomes 0.333. A 40% buffer gives secondary
     * progress 400.
     */
    private final int updateProgress() {
        if (player != null
                && !tracking) {
            int position = player.getCurrentPosition();
            int duration = player.getDuration();

            // The limit only grows here, so seeking backwards never shrinks the range the user may
            // seek within.
            if (lastPosition < position) {
                lastPosition = position;
            }

            this.duration = duration;
            ((SlideSeekBar) findCachedView(ViewIds.timeSeekBar))
                    .setMLimitProgressPercentage(duration > 0 ? (float) lastPosition / duration : 0);

            // With an unknown or zero duration, the thumb keeps its old place and the limit
            // fraction is 0.
            if (duration > 0) {
                // use long to avoid overflow
                long pos = 1000L * position / duration;
                SeekBar timeSeekBar = (SlideSeekBar) findCachedView(ViewIds.timeSeekBar);
                int progress = (int) (pos);
                timeSeekBar.setProgress(progress);
            }

            int percent = player.getBufferPercentage();
            SeekBar timeSeekBar = (SlideSeekBar) findCachedView(ViewIds.timeSeekBar);
            timeSeekBar.setSecondaryProgress(percent * 10);

            TextView totalTimeTextView = (TextView) findCachedView(ViewIds.totalTimeTextView);


            totalTimeTextView.setText(
                    DateFormats.INSTANCE.formatDuration(duration / 1000L));

            TextView currentTimeTextView = (TextView) findCachedView(ViewIds.currentTimeTextView);
            currentTimeTextView.setText(
                    DateFormats.INSTANCE.formatDuration(position / 1000L));

            return position;
        } else {
            return 0;
        }
    }

    /**
     * Bit 1 of mask means the caller omitted the timeout, so 3000 ms is used; marker is ignored.
     */
    public static void showDefault$default(MediaController obj, int timeoutMs, int mask, Object marker) {
        if ((mask & 1) != 0) {
            timeoutMs = 3000;
        }

        obj.show(timeoutMs);
    }

    private final void updatePlayButton() {
        // A playing player wins over completed, so the replay icon appears only while stopped.
        if (player.isPlaying()) {
            ((ImageButton) findCachedView(ViewIds.pauseImageButton))
                    .setImageResource(R.drawable.icon_stop_y);
        } else if (completed) {
            ((ImageButton) findCachedView(ViewIds.pauseImageButton))
                    .setImageResource(R.drawable.icon_replay_y);
        } else {
            ((ImageButton) findCachedView(ViewIds.pauseImageButton))
                    .setImageResource(R.drawable.icon_play_y);
        }
    }

    /**
     * Re-arms the update loop without changing visibility. If the controller is hidden or paused,
     * the loop runs once and stops.
     */
    public final void refresh() {
        updatePlayButton();
        post(updateRunnable);
    }

    /**
     * Memoises findViewById per id. A null result is stored too, but because get then returns
     * null, that lookup repeats on every call.
     */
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


    public final int getCurrentPosition() {
        // A duration of -1 is treated as unknown and reported as -1 rather than as a position.
        return player.getDuration() != -1 ? player.getCurrentPosition() : -1;
    }

    public final int getLastPosition() {
        return player.getDuration() != -1 ? lastPosition : -1;
    }

    public final BehaviorSubject<Unit> getSeekStopTracking() {
        return seekStopSubject;
    }

    public final BehaviorSubject<Boolean> getShowing() {
        return showingSubject;
    }

    public final boolean isCompleted() {
        return completed;
    }

    /**
     * While limiting is on, a fraction of 0 clamps every gesture seek to progress 0 until the next
     * updateProgress raises it.
     */
    public final void resetProgress() {
        ((SlideSeekBar) findCachedView(ViewIds.timeSeekBar))
                .setMLimitProgressPercentage(0);
        lastPosition = 0;
        duration = 0;
    }

    /**
     * For example, position 30,000 with duration 120,000 gives 0.25, so gesture seeks stop at
     * progress 250. Unlike updateProgress, this can lower lastPosition.
     */
    public final void setProgressLimit(int position, int duration) {
        lastPosition = position;
        this.duration = duration;

        ((SlideSeekBar) findCachedView(ViewIds.timeSeekBar))
                .setMLimitProgressPercentage(duration > 0 ? (float) position / duration : 0);
    }

    public final boolean isShowing() {
        return showing;
    }

    public final void hide() {
        // Does nothing when already hidden, so repeated hide calls publish only one false.
        if (showing) {
            removeCallbacks(updateRunnable);
            setVisibility(View.INVISIBLE);
            setMShowing(false);
        }
    }

    public MediaController(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initLayout();
    }

    /**
     * Completion unlocks free seeking over the whole bar and shows the controller with no
     * auto-hide. Passing false only clears the flag.
     */
    public final void setCompleted(boolean completed) {
        this.completed = completed;

        if (completed) {
            setInternalSeekBarDraggable(true);
            show(0);
        }
    }

    public final void setControllerEnabled(boolean enabled) {
        controllerEnabled = enabled;
    }

    /**
     * Propagates to the button and seek bar, because disabling the FrameLayout alone leaves its
     * children enabled.
     */
    @Override
    public void setEnabled(boolean enabled) {
        ImageButton pauseImageButton = (ImageButton) findCachedView(ViewIds.pauseImageButton);
        pauseImageButton.setEnabled(enabled);
        SeekBar timeSeekBar = (SlideSeekBar) findCachedView(ViewIds.timeSeekBar);
        timeSeekBar.setEnabled(enabled);

        super.setEnabled(enabled);
    }

    public final void setMediaPlayer(MediaPlayerControl player) {
        this.player = player;
        updatePlayButton();
    }

    public final void setResolutionText(String resolution) {
        TextView resolutionTextView = (TextView) findCachedView(ViewIds.resolutionTextView);
        resolutionTextView.setText(resolution);
    }

    public final void setSeekBarDraggable(boolean canSeek) {
        setInternalSeekBarDraggable(canSeek);
    }

    public final void setSeekBarEnabled(boolean enabled) {
        SeekBar timeSeekBar = (SlideSeekBar) findCachedView(ViewIds.timeSeekBar);
        timeSeekBar.setEnabled(enabled);
    }

    /**
     * Both updates are queued on the view's message queue, so they run after the current pass
     * finishes rather than immediately.
     */
    public final void refreshAfterLayout() {
        post(new Runnable() {
            @Override
            public final void run() {
                updatePlayButton();
            }
        });
        post(updateRunnable);
    }

    /**
     * A timeout of 0 cancels any pending hide, so the controller stays until hide() is called. A
     * non-zero timeout reschedules the hide only during playback; otherwise a hide already posted
     * is left in place.
     */
    public final void show(final int timeoutMs) {
        if (controllerEnabled == false ) {
            return;
        }
        if (!showing) {
            updateProgress();
            ((ImageButton) findCachedView(ViewIds.pauseImageButton))
                    .requestFocus();
            setVisibility(View.VISIBLE);
            setMShowing(true);
        }

        updatePlayButton();
        post(updateRunnable);

        if (timeoutMs == 0) {
            removeCallbacks(hideRunnable);
        } else if (timeoutMs != 0) {
            if (player != null
                    && player.isPlaying()) {
                removeCallbacks(hideRunnable);
                postDelayed(hideRunnable, (long) timeoutMs);
            }
        }
    }

    public final void setDurationVisible(final boolean visible) {
        TextView timeDivider = (TextView) findCachedView(ViewIds.timeDividerTextView);
        timeDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
        TextView totalTimeTextView = (TextView) findCachedView(ViewIds.totalTimeTextView);
        totalTimeTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Pressing shows the controller with no timeout and releasing hides it. Returning true
        // consumes every touch, so views beneath never receive it.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                show(0);
                break;

            case MotionEvent.ACTION_UP:
                hide();
                break;
        }

        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    public static final class Companion {
        private Companion() {
        }
    }
}
