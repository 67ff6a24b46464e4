/*
 * Gson response reporting, through isFirst, whether this counts as a first login.
 */
package com.lanbelor.acropolis.mobile.model.data

import com.google.gson.annotations.SerializedName

data class TalkFirstLoginCheck(
    @SerializedName("isFirst") val isFirst: Boolean
)
