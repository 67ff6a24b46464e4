/*
 * Gson-mapped set of four push switches, one per category, each a var so it can be toggled in
 * place.
 */
package com.lanbelor.acropolis.mobile.model.data

import com.google.gson.annotations.SerializedName

data class NotificationSetting(
    @SerializedName("acroPushYn")
    var acroPushYn: Boolean,
    @SerializedName("contentsPushYn")
    var contentsPushYn: Boolean,
    @SerializedName("commentPushYn")
    var commentPushYn: Boolean,
    @SerializedName("qnaPushYn")
    var qnaPushYn: Boolean
)
