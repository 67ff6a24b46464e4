/*
 * Comment ordering options that Gson sends as indateDesc, indateAsc or goodCnt instead of the
 * constant names.
 */
package com.lanbelor.acropolis.mobile.model.data;

import com.google.gson.annotations.SerializedName;

public enum CommentSort {
    @SerializedName("indateDesc")
    DateDescending,
    @SerializedName("indateAsc")
    DateAscending,
    @SerializedName("goodCnt")
    GoodDescending;

    private CommentSort() {
    }
}
