/*
 * setVideoPath builds a fresh MediaPlayer and prepares it asynchronously, and the player's
 * callbacks move the view's state, which setState passes on to the listener. The surface comes
 * from the texture callbacks and is attached to whichever player exists, so either may arrive
 * first. A start() that comes before preparation finishes is remembered and carried out once
 * prepared. The player calls below act only when a player exists and is prepared or later, and
 * otherwise do nothing or return defaults.
 */
package com.lanbelor.acropolis.mobile.view.common.video;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.widget.MediaController.MediaPlayerControl;

import java.io.IOException;

/**
 * The player's view: a TextureView that plays one video through a MediaPlayer and is the
 * MediaController's MediaPlayerControl. Its state (the constants below) goes to the
 * OnMediaStateChangeListener on each change; the player fragment reads 3 (playing) and 4 (paused).
 */
public class TextureVideoView extends TextureView implements MediaPlayerControl, TextureView.SurfaceTextureListener {
    public static final int STATE_ERROR = -1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    public static final int STATE_PLAYING = 3;
    public static final int STATE_PAUSED = 4;
    public static final int STATE_PLAYBACK_COMPLETED = 5;

    public interface OnMediaStateChangeListener {
        void onMediaStateChanged(int state);
    }

    private MediaPlayer mediaPlayer;
    private Surface surface;
    private int state = STATE_IDLE;
    /** Set by start() before the video is prepared: it starts once prepared. */
    private boolean startWhenPrepared;
    private int bufferPercentage;
    private OnMediaStateChangeListener stateListener;
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnErrorListener errorListener;

    public TextureVideoView(Context context) {
        this(context, null);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Registers itself so the texture callbacks below can create the surface and hand it to
        // the player.
        setSurfaceTextureListener(this);
    }

    public void setOnMediaStateChangeListener(OnMediaStateChangeListener listener) {
        stateListener = listener;
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        preparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        completionListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        errorListener = listener;
    }

    /** Releases any earlier video and prepares this one; playback waits for start(). */
    public void setVideoPath(String path) {
        // Frees the previous player first, which also drops the state to idle before the new one
        // is built.
        release();
        // Cleared so a start() meant for the previous video does not carry over.
        startWhenPrepared = false;
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        player.setAudioAttributes(new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MOVIE).build());
        player.setOnPreparedListener(mp -> {
            // The state becomes prepared before the outside listener runs, so that listener sees
            // isReady() true and may call start() itself. The state check below then finds playing
            // and does not start a second time.
            setState(STATE_PREPARED);
            if (preparedListener != null) {
                preparedListener.onPrepared(mp);
            }
            if (startWhenPrepared && state == STATE_PREPARED) {
                start();
            }
        });
        player.setOnCompletionListener(mp -> {
            setState(STATE_PLAYBACK_COMPLETED);
            if (completionListener != null) {
                completionListener.onCompletion(mp);
            }
        });
        player.setOnErrorListener((mp, what, extra) -> {
            // When there is no listener, or it returns false, MediaPlayer goes on to call the
            // completion callback, which moves the state on to completed.
            setState(STATE_ERROR);
            return errorListener != null && errorListener.onError(mp, what, extra);
        });
        player.setOnBufferingUpdateListener((mp, percent) -> bufferPercentage = percent);
        try {
            player.setDataSource(getContext(), Uri.parse(path));
            // The surface is null until the texture exists, and onSurfaceTextureAvailable attaches
            // it later.
            if (surface != null) {
                player.setSurface(surface);
            }
            setState(STATE_PREPARING);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            setState(STATE_ERROR);
            if (errorListener != null) {
                errorListener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    public void stopPlayback() {
        release();
    }

    private void release() {
        if (mediaPlayer != null) {
            // Resets and then frees the player. The state returns to idle only when a player
            // existed.
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
            bufferPercentage = 0;
            setState(STATE_IDLE);
        }
    }

    private void setState(int newState) {
        // Repeated states notify only once. For example, playing then playing again calls the
        // listener a single time.
        if (state != newState) {
            state = newState;
            if (stateListener != null) {
                stateListener.onMediaStateChanged(newState);
            }
        }
    }

    private boolean isReady() {
        // True in the prepared, playing, paused and completed states.
        return mediaPlayer != null && state != STATE_ERROR && state != STATE_IDLE && state != STATE_PREPARING;
    }

    @Override
    public void start() {
        if (isReady()) {
            mediaPlayer.start();
            setState(STATE_PLAYING);
        } else {
            // Remembered until the prepared callback runs.
            startWhenPrepared = true;
        }
    }

    @Override
    public void pause() {
        // Dropping a deferred start means a pause during preparation keeps the video from starting
        // once it is prepared.
        startWhenPrepared = false;
        if (isReady() && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            setState(STATE_PAUSED);
        }
    }

    @Override
    public int getDuration() {
        // Returns -1 while the length is not yet known.
        return isReady() ? mediaPlayer.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        return isReady() ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int pos) {
        // Seeks made before preparation are dropped.
        if (isReady()) {
            mediaPlayer.seekTo(pos);
        }
    }

    @Override
    public boolean isPlaying() {
        return isReady() && mediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // Returns the last buffering percent, 0 to 100, which release() resets to 0.
        return mediaPlayer != null ? bufferPercentage : 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return mediaPlayer != null ? mediaPlayer.getAudioSessionId() : 0;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        // Attaches the new surface to a player that already exists.
        surface = new Surface(texture);
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(null);
        }
        surface.release();
        surface = null;
        // Returning true lets the TextureView release the texture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
