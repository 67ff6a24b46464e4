/*
 * Sign-in request body that names the user by company code and employee number, with no password,
 * while its device fields default as in the login-ID variant.
 */
package com.lanbelor.acropolis.mobile.model.data

import android.os.Build
import com.google.gson.annotations.SerializedName
import kotlin.math.min

/**
 * min(50, length) keeps substring in range, so a 60-character model yields its first 50 characters
 * and a 12-character model stays whole.
 */
data class SignInSLO @JvmOverloads constructor(
    @SerializedName("companyCode") val companyCode: String,
    @SerializedName("employeeNum") val employeeNum: String,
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
