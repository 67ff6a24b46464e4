/*
 * Gson model of one achievement, giving its code, name and description and whether the user holds
 * it.
 */
package com.lanbelor.acropolis.mobile.model.data

import com.google.gson.annotations.SerializedName

data class UserAchievement(
    @SerializedName("achievementCode") val code: String,
    @SerializedName("achievementName") val name: String,
    @SerializedName("achievementDesc") val desc: String,
    @SerializedName("achievementYn") val isObtained: Boolean,
    var isActivated: Boolean = false
)
