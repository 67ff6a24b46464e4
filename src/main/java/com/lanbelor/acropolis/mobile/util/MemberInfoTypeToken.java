/*
 * Captures the MemberInfo type so Gson can deserialize it through getType().
 */
package com.lanbelor.acropolis.mobile.util;

import com.google.gson.reflect.TypeToken;
import com.lanbelor.acropolis.mobile.model.data.MemberInfo;

public final class MemberInfoTypeToken extends TypeToken<MemberInfo> {
    MemberInfoTypeToken() {
    }
}
