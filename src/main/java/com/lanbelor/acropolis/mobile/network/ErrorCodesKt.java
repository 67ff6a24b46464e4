/*
 * Turns an ErrorCodes annotation's flat array into an ordered map by pairing each even-index entry
 * with the entry after it.
 */
package com.lanbelor.acropolis.mobile.network;

import kotlin.jvm.internal.Intrinsics;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ErrorCodesKt {
    public static final Map<String, String> toMap(ErrorCodes $this$toMap) {
        Intrinsics.checkNotNullParameter($this$toMap, "$this$toMap");
        String[] codes = $this$toMap.codes();
        Map<String, String> result = new LinkedHashMap<>();
        // The i + 1 bound drops an unpaired last entry, so {"a","b","c"} yields {a=b}; a repeated
        // key keeps its later value but its first position.
        for (int i = 0; i + 1 < codes.length; i += 2) {
            result.put(codes[i], codes[i + 1]);
        }
        return result;
    }
}
