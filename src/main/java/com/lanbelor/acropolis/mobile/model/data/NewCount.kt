/*
 * Carries three new-item counts, each read as an Int from its matching JSON key.
 */
package com.lanbelor.acropolis.mobile.model.data

import com.google.gson.annotations.SerializedName

data class NewCount(
        @SerializedName("newNoticeCnt") val newNoticeCnt: Int,
        @SerializedName("newMsgCnt") val newMsgCnt: Int,
        @SerializedName("newNotiCnt") val newNotiCnt: Int

)
