/*
 * Gson response whose JSON key isLock is read into the isPwdRight property.
 */
package com.lanbelor.acropolis.mobile.model.data

import com.google.gson.annotations.SerializedName

data class TalkPwdCheck(
    @SerializedName("isLock") val isPwdRight: Boolean
)
