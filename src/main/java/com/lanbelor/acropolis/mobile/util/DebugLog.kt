/*
 * Sends debug, info, warning and error messages to android.util.Log, but only while the constant
 * enabled is true. With it false, as here, every method does nothing, and isEnabled reports the
 * same flag.
 */
package com.lanbelor.acropolis.mobile.util

import android.util.Log

object DebugLog {
    /**
     * The forms under which callers reach this one logger.
     */
    @JvmField val instance = this
    @JvmField val Companion = this

    /**
     * Each method tests this constant first, so while it is false no message reaches Logcat;
     * setting it true turns all logging on at once.
     */
    private const val enabled = false

    fun isEnabled(): Boolean {
        return enabled
    }

    fun debug(tag: String?, msg: String?) {
        if (enabled) {
            // Once logging is on, a null msg throws NullPointerException here and in info, warn
            // and error; the two Throwable variants pass msg through unchecked.
            Log.d(tag, msg!!)
        }
    }

    fun info(tag: String?, msg: String?) {
        if (enabled) {
            Log.i(tag, msg!!)
        }
    }

    fun warn(tag: String?, msg: String?) {
        if (enabled) {
            Log.w(tag, msg!!)
        }
    }

    fun warnWithThrowable(tag: String?, msg: String?, throwable: Throwable?) {
        if (enabled) {
            Log.w(tag, msg, throwable)
        }
    }

    fun error(tag: String?, msg: String?) {
        if (enabled) {
            Log.e(tag, msg!!)
        }
    }

    fun errorWithThrowable(tag: String?, msg: String?, throwable: Throwable?) {
        if (enabled) {
            Log.e(tag, msg, throwable)
        }
    }
}
