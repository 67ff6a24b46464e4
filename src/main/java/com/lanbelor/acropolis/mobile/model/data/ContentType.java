/*
 * Tags content as detail, comment or reply, which Gson serializes as D, C or R.
 */
package com.lanbelor.acropolis.mobile.model.data;

import com.google.gson.annotations.SerializedName;

public enum ContentType {
    @SerializedName("D")
    DETAIL,
    @SerializedName("C")
    COMMENT,
    @SerializedName("R")
    REPLY;

    private ContentType() {
    }
}
