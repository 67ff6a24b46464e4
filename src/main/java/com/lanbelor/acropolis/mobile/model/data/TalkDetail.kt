/*
 * Gson model of one talk with its comment count, plus a mutable isDisplayed flag.
 */
package com.lanbelor.acropolis.mobile.model.data

import com.google.gson.annotations.SerializedName

data class TalkDetail(
    @SerializedName("talkDetail") val talkDetail: Talk,
    @SerializedName("talkCommentListCount") val talkCommentListCount: Int,
    var isDisplayed: Boolean
)
