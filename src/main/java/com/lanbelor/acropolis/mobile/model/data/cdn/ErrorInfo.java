/*
 * Wraps the "errorCode" string from JSON, which the cdn response types embed as their errorInfo.
 * When the argument is defaulted, the code is ERROR_NONE.
 */
package com.lanbelor.acropolis.mobile.model.data.cdn;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class ErrorInfo {

    /**
     * The Companion instance has no fields or methods of its own.
     */
    public static final Companion Companion = new Companion(null);

    public static final String ERROR_NONE = "None";

    @SerializedName("errorCode")
    private final String errorCode;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public ErrorInfo() {
        // Mask 1 sets the only bit, so the code becomes "None".
        this(null, 1, null);
    }

    public ErrorInfo(String errorCode) {
        Intrinsics.checkNotNullParameter(errorCode, "errorCode");
        this.errorCode = errorCode;
    }

    // Bits of mask select which arguments fall back to their defaults
    public ErrorInfo(String errorCode, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? ERROR_NONE : errorCode);
    }

    public final String getErrorCode() {
        return this.errorCode;
    }
}
