package com.lanbelor.acropolis.mobile.extensions;

import java.text.DateFormat;
import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

public final class DateUtilsKt {

    /**
     * A null date gives null instead of throwing; only format must be non-null.
     */
    public static final String formatDate(final Date $this$formatDate, final DateFormat format) {
        Intrinsics.checkNotNullParameter(format, "format");
        if ($this$formatDate == null) {
            return null;
        }
        return format.format($this$formatDate);
    }
}
