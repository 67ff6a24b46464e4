/*
 * Sets a view's system UI visibility flags for immersive or light-status-bar display.
 */
package com.lanbelor.acropolis.mobile.util;

import android.os.Build;
import android.view.View;

public final class SystemUiHelper {
    public static final SystemUiHelper INSTANCE = new SystemUiHelper();

    private SystemUiHelper() {
    }

    public final void enterImmersiveMode(View view) {
        // Sticky immersive full screen with hidden status and navigation bars.
        view.setSystemUiVisibility(5894);
    }

    public final void setLightStatusBar(View view) {
        // setSystemUiVisibility replaces the whole flag set, so this also clears immersive flags;
        // below API 23 it clears them all.
        view.setSystemUiVisibility(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0);
    }
}
