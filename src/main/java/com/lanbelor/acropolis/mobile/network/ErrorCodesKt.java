package com.lanbelor.acropolis.mobile.network;

import kotlin.collections.MapsKt;
import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

public final class ErrorCodesKt {
    /**
     * Builds the map that AppError.factory.fromResponse receives for a failed status.
     */
    public static final Map<String, String> toMap(ErrorCodes $this$toMap) {
        Intrinsics.checkNotNullParameter($this$toMap, "$this$toMap");
        return MapsKt.toMap(kotlin.sequences.SequencesKt.zipWithNext(ArraysKt.asSequence($this$toMap.codes())));
    }
}
