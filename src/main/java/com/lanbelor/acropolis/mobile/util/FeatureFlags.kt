package com.lanbelor.acropolis.mobile.util

/**
 * Features switched on or off in this build.
 */
object FeatureFlags {
    /** Casting the video to another screen: this build has no cast support, so it is off. */
    fun isCastEnabled(): Boolean = false
}
