/*
 * Stand-in for the YouTube Android Player API's YouTubeInitializationResult (a host program's
 * client library, not served by the registry here). Only its type is used, by the failure
 * callback in view/openclass/contentviewer/OpenClassPagerAdapter.kt; the stand-in player never
 * fails to initialize, so it names no results.
 */
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
}
