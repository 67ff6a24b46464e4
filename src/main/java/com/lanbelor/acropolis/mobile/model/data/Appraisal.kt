/*
 * Gson-mapped member record whose JSON keys, such as userid, compnm and honorYn, map to Kotlin
 * fields through SerializedName; getDisplay converts it into a MemberDisplay.
 */
package com.lanbelor.acropolis.mobile.model.data

import com.google.gson.annotations.SerializedName

data class Appraisal(
    @SerializedName(value = "userid")
    val userId: String = "",
    @SerializedName(value = "userNickname")
    val userNickname: String? = "",
    @SerializedName(value = "compnm")
    val company: String? = "",
    @SerializedName(value = "publicCompYn")
    val isPublicCompany: Boolean = false,
    @SerializedName(value = "profilePath")
    val profilePath: String? = "",
    @SerializedName(value = "honorYn")
    var isHonorable: Boolean = false,
    @SerializedName(value = "userLevel")
    val userLevel: Int = 0,
    @SerializedName("achievementName")
    val achievementName: String? = ""
) {
    /**
     * Null nickname, profile path, company and achievement name become empty strings, so
     * MemberDisplay always gets non-null text; arguments are positional, so their order must match
     * the MemberDisplay constructor.
     */
    fun getDisplay(): MemberDisplay {
        return MemberDisplay(
            userId,
            userNickname ?: "",
            isPublicCompany,
            profilePath ?: "",
            isHonorable,
            userLevel,
            company ?: "",
            achievementName ?: ""
        )
    }
}
