/*
 * Gives Gson the List<? extends String> type for parsing JSON string arrays.
 */
package com.lanbelor.acropolis.mobile.util;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class StringListTypeToken extends TypeToken<List<? extends String>> {
    StringListTypeToken() {
    }
}
