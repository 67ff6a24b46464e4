/*
 * Reports whether the device runs Android 8.0 (API 26) or newer.
 */
package com.lanbelor.acropolis.mobile.util

import android.os.Build

object VersionUtils {
    fun isOreoOrAbove(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
}
