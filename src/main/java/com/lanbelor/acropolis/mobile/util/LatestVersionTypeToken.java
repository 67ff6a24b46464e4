/*
 * Captures the MobileVersion.Latest type so Gson can deserialize it through getType().
 */
package com.lanbelor.acropolis.mobile.util;

import com.google.gson.reflect.TypeToken;
import com.lanbelor.acropolis.mobile.model.data.MobileVersion;

public final class LatestVersionTypeToken extends TypeToken<MobileVersion.Latest> {
    LatestVersionTypeToken() {
    }
}
