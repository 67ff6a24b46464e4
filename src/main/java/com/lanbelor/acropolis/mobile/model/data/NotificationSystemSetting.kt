/*
 * Holds the notification and default-channel enabled flags plus the channel id; both flags default
 * to true.
 */
package com.lanbelor.acropolis.mobile.model.data

data class NotificationSystemSetting(
    var notificationEnabled: Boolean = true,
    var defaultChannelEnabled: Boolean = true,
    val defaultChannelId: String
)
