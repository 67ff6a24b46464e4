/*
 * Sign-in request body that Gson serializes under the annotated keys, sending a login ID and
 * password with device details that default from the running Android device.
 */
package com.lanbelor.acropolis.mobile.model.data

import android.os.Build
import com.google.gson.annotations.SerializedName
import kotlin.math.min

data class SignIn @JvmOverloads constructor(
    @SerializedName("loginId") val loginId: String,
    @SerializedName("pwd") val password: String,
    @SerializedName("deviceType") val deviceType: String = "A",
    @SerializedName("deviceToken") val deviceToken: String,
    @SerializedName("deviceOsVersion") val deviceOsVersion: String = Build.VERSION.RELEASE,
    // Model name is capped at 50 characters
    @SerializedName("deviceModelName") val deviceModelName: String = Build.MODEL.substring(
        0,
        min(50, Build.MODEL.length)
    ),
    @SerializedName("appVersion") val appVersion: String = "2.2.6"
)
