package com.lanbelor.acropolis.mobile.network;

import g.u.f0;
import g.u.g_2;
import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

public final class ErrorCodesKt {
    /**
     * Builds the map that AppError.factory.fromResponse receives for a failed status.
     */
    public static final Map<String, String> toMap(ErrorCodes $this$toMap) {
        Intrinsics.checkNotNullParameter($this$toMap, "$this$toMap");
        return f0.m(g.d0.f_2.j(g_2.d($this$toMap.codes())));
    }
}
