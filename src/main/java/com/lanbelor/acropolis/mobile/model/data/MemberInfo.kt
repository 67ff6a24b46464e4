/*
 * Gson fills this from the JSON keys in @SerializedName, mapping userLevelInfo to currentPoint and
 * acroLevelInfo to totalPoint; credit and viewRanking are nullable.
 */
package com.lanbelor.acropolis.mobile.model.data

import com.google.gson.annotations.SerializedName

data class MemberInfo(
    @SerializedName("userLevelInfo") val currentPoint: MemberPoint,
    @SerializedName("acroLevelInfo") val totalPoint: MemberPoint,
    @SerializedName("memberInfo") val member: Member,
    @SerializedName("creditInfo") val credit: MemberCredit?,
    @SerializedName("splunkInfo") val viewRanking: ViewRanking?
)
