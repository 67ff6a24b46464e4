/*
 * Resolves an error code to display text through a caller-supplied map, falling back to the code
 * itself.
 */
package com.lanbelor.acropolis.mobile.error;

import java.util.Map;

public final class ErrorMapper {

    public static final String translate(Map errorMap, String errorCode) {
        return lookup(errorMap, errorCode);
    }

    /**
     * defaultValue is both the lookup key and the result when the map is null or holds no non-null
     * entry for it.
     */
    private static final String lookup(Map<String, String> errorMap, String defaultValue) {
        String uiMessage = defaultValue;
        if (errorMap != null) {
            String mapped = errorMap.get(defaultValue);
            if (mapped != null) {
                uiMessage = mapped;
            }
        }
        return uiMessage;
    }
}
