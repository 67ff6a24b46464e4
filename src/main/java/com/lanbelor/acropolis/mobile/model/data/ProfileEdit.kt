/*
 * Carries the nickname and optional company-visibility flag for a profile edit, with Gson field
 * names set by the annotations.
 */
package com.lanbelor.acropolis.mobile.model.data

import com.google.gson.annotations.SerializedName

data class ProfileEdit(
    @SerializedName("userNickname")
    val userNickname: String,
    @SerializedName("publicCompYn")
    val publicCompYn: Boolean?
)
