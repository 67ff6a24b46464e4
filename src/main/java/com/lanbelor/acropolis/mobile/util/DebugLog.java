package com.lanbelor.acropolis.mobile.util;

import android.util.Log;

public final class DebugLog {
    public static final DebugLog INSTANCE = new DebugLog();
    /**
     * A constant false, so every method below writes nothing, though callers still build their
     * message strings before calling.
     */
    private static final boolean enabled = false;

    private DebugLog() {
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public final void debug(String tag, String msg) {
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public final void info(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

    public final void warn(String tag, String msg) {
        if (enabled) {
            Log.w(tag, msg);
        }
    }

    public final void warnWithThrowable(String tag, String msg, Throwable throwable) {
        if (enabled) {
            Log.w(tag, msg, throwable);
        }
    }

    public final void error(String tag, String msg) {
        if (enabled) {
            Log.e(tag, msg);
        }
    }

    public final void errorWithThrowable(String tag, String msg, Throwable throwable) {
        if (enabled) {
            Log.e(tag, msg, throwable);
        }
    }
}
