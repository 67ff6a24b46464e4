/*
 * Captures the Notice.Popup type so Gson can deserialize it through getType().
 */
package com.lanbelor.acropolis.mobile.util;

import com.google.gson.reflect.TypeToken;
import com.lanbelor.acropolis.mobile.model.data.Notice;

public final class NoticePopupTypeToken extends TypeToken<Notice.Popup> {
    NoticePopupTypeToken() {
    }
}
