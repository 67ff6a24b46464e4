/*
 * Stand-in for YouTubePlayerSupportFragmentX (an AndroidX fragment around the YouTube Android
 * Player API, a host program's client library; not served by the registry here). Written from
 * view/openclass/contentviewer/OpenClassPagerAdapter.kt, which creates it with newInstance() and
 * calls initialize("API_KEY", listener) when its page becomes current. There is no YouTube host
 * program to play videos: the player shows, in a TextView, the id of the video it was asked to
 * load, and initialization always reports success to the listener.
 */
package com.google.android.youtube.player;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class YouTubePlayerSupportFragmentX extends Fragment implements YouTubePlayer.Provider {
    private final Player player = new Player();
    private TextView videoView;

    public static YouTubePlayerSupportFragmentX newInstance() {
        return new YouTubePlayerSupportFragmentX();
    }

    public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
        listener.onInitializationSuccess(this, player, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        videoView = new TextView(inflater.getContext());
        videoView.setGravity(Gravity.CENTER);
        videoView.setText(player.videoId);
        return videoView;
    }

    @Override
    public void onDestroyView() {
        videoView = null;
        super.onDestroyView();
    }

    private final class Player implements YouTubePlayer {
        private int fullscreenControlFlags;
        private String videoId;

        @Override
        public int getFullscreenControlFlags() {
            return fullscreenControlFlags;
        }

        @Override
        public void setFullscreenControlFlags(int flags) {
            fullscreenControlFlags = flags;
        }

        @Override
        public void loadVideo(String videoId) {
            this.videoId = videoId;
            if (videoView != null) {
                videoView.setText(videoId);
            }
        }
    }
}
