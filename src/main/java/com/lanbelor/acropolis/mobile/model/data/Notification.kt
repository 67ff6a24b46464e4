/*
 * Gson-mapped record of one notification. The JSON keys, such as seq, indate and locKey, fill
 * properties with other names. It carries plain title and message text alongside localization keys
 * and their argument strings, and the two helpers split those strings into arrays.
 */
package com.lanbelor.acropolis.mobile.model.data

import com.google.gson.annotations.SerializedName
import java.util.Date

data class Notification(
    @SerializedName("seq")
    val notificationId: String?,
    @SerializedName("title")
    var title: String?,
    @SerializedName("message")
    var message: String?,
    @SerializedName("indate")
    val date: Date,
    @SerializedName("readYn")
    var readYn: Boolean = false,
    @SerializedName("contentId")
    val contentId: String,
    @SerializedName("classType")
    val classType: AcroContent.ClassType?,
    @SerializedName("contentType")
    val contentType: ContentType?,
    @SerializedName("notificationType")
    val notificationType: String?,
    @SerializedName("titleLocKey")
    val titleKey: String?,
    @SerializedName("titleLocArgs")
    val titleLocArgs: String?,
    @SerializedName("locKey")
    val messageKey: String?,
    @SerializedName("locArgs")
    val locArgs: String?,
    var iconId: Int
) {
    // Localization arguments arrive as a single "|"-separated string
    fun getMessageArgs() = locArgs?.split("|")?.toTypedArray()
    /**
     * Returns null when titleLocArgs is null; "a|b" gives ["a", "b"], and an empty string gives
     * one empty element.
     */
    fun getTitleArgs() = titleLocArgs?.split("|")?.toTypedArray()
}
