package com.lanbelor.acropolis.mobile.model.data

import c.b.c.x.c_2

import java.util.Date

data class Note(
    @c_2("msgId") val noteId: String,
    @c_2("title") val title: String,
    @c_2("msgNote") val content: String,
    @c_2("msgType") val direction: String,
    @c_2("dateSent") val sentDate: Date,
    @c_2("dateRead") val readDate: String,
    @c_2("sendUserid") val fromUserId: String,
    @c_2("recvUserid") val toUserId: String,
    @c_2("userNickname") val userNickname: String?,
    @c_2("compnm") val companyName: String?,
    @c_2("profilePath") val userPhotoPath: String?,
    @c_2("honorYn") var isHonorable: Boolean,
    @c_2("publicCompYn") val publicCompYn: Boolean?,
    @c_2("userLevel") val userLevel: Int?,
    @c_2("achievementCode") val userAchievementCode: String?,
    @c_2("achievementName") var userAchievementName: String?
) {
  companion object {
    const val DIRECTION_INCOMING = "RECV"

    const val DIRECTION_OUTGOING = "SEND"

    const val DIRECTION_ALL = "ALL"
  }

  /**
   * Returns the other party of the note: the sender for incoming, the recipient for outgoing. Any
   * other direction, DIRECTION_ALL included, yields the literal placeholder text as the user id.
   */
  fun getTargetMember(): MemberDisplay {
    val userId = when (direction) {
      DIRECTION_INCOMING -> fromUserId
      DIRECTION_OUTGOING -> toUserId
      else -> "unknown msg type"
    }

    // Missing optional fields become empty strings, publicCompYn becomes false and level becomes
    // 1.
    val userNickname = userNickname.orEmpty()
    val publicCompYn = publicCompYn ?: false
    val userPhotoPath = userPhotoPath.orEmpty()
    val userLevel = userLevel ?: 1
    val userCompany = this.companyName.orEmpty()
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
