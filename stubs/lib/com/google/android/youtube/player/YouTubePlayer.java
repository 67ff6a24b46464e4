/*
 * Stand-in for the YouTube Android Player API's YouTubePlayer (a host program's client library,
 * not served by the registry here). Written from view/openclass/contentviewer/OpenClassPagerAdapter.kt:
 * its YouTubeInitListener implements OnInitializedListener and, on success, adds flag 8 to the
 * fullscreen control flags and loads the video id.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {
    int getFullscreenControlFlags();

    void setFullscreenControlFlags(int flags);

    void loadVideo(String videoId);

    /** What a player is initialized from (here the fragment). */
    interface Provider {
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult error);
    }
}
