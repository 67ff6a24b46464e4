/*
 * Holds one message record that Gson builds from the server's JSON field names, and turns it into
 * a MemberDisplay for the other party in the exchange. getTargetMember uses direction to choose
 * which user id is the counterpart. It then fills in defaults for missing optional profile fields
 * before building the display object.
 */
package com.lanbelor.acropolis.mobile.model.data

import com.google.gson.annotations.SerializedName

import java.util.Date

data class Note(
    @SerializedName("msgId") val noteId: String,
    @SerializedName("title") val title: String,
    @SerializedName("msgNote") val content: String,
    @SerializedName("msgType") val direction: String,
    @SerializedName("dateSent") val sentDate: Date,
    @SerializedName("dateRead") val readDate: String,
    @SerializedName("sendUserid") val fromUserId: String,
    @SerializedName("recvUserid") val toUserId: String,
    @SerializedName("userNickname") val userNickname: String?,
    @SerializedName("compnm") val companyName: String?,
    @SerializedName("profilePath") val userPhotoPath: String?,
    @SerializedName("honorYn") var isHonorable: Boolean,
    @SerializedName("publicCompYn") val publicCompYn: Boolean?,
    @SerializedName("userLevel") val userLevel: Int?,
    @SerializedName("achievementCode") val userAchievementCode: String?,
    @SerializedName("achievementName") var userAchievementName: String?
) {
  companion object {
    /**
     * A note received by the user, so its counterpart is the sender.
     */
    const val DIRECTION_INCOMING = "RECV"

    /**
     * A note sent by the user, so its counterpart is the recipient.
     */
    const val DIRECTION_OUTGOING = "SEND"

    const val DIRECTION_ALL = "ALL"
  }

  /**
   * Any direction other than RECV or SEND, including ALL, yields the literal text "unknown msg
   * type" as the id.
   */
  fun getTargetMember(): MemberDisplay {
    val userId = when (direction) {
      DIRECTION_INCOMING -> fromUserId
      DIRECTION_OUTGOING -> toUserId
      else -> "unknown msg type"
    }

    val userNickname = userNickname.orEmpty()
    val publicCompYn = publicCompYn ?: false
    val userPhotoPath = userPhotoPath.orEmpty()
    // A missing level becomes 1, missing text fields become empty strings and a missing
    // publicCompYn becomes false.
    val userLevel = userLevel ?: 1
    val userCompany = this.companyName.orEmpty()
    // The tier passed on is the achievement name, not userAchievementCode.
    val userAchievementTier = userAchievementName.orEmpty()

    return MemberDisplay(
        userId,
        userNickname,
        publicCompYn,
        userPhotoPath, isHonorable, userLevel,
        userCompany,
        userAchievementTier
    )
  }
}
