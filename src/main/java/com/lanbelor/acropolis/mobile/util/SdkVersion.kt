package com.lanbelor.acropolis.mobile.util

import android.os.Build

/**
 * The device's Android version, asked by features that need a newer API.
 */
object SdkVersion {
    /** Android 6.0 (API 23) or newer: MediaPlayer takes playback parameters (speed). */
    fun isAtLeastM(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
}
