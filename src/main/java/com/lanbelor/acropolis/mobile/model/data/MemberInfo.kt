package com.lanbelor.acropolis.mobile.model.data

import c.b.c.x.c_2

/**
 * credit and viewRanking are nullable, so a response may omit them.
 */
data class MemberInfo(
    @c_2("userLevelInfo") val currentPoint: MemberPoint,
    @c_2("acroLevelInfo") val totalPoint: MemberPoint,
    @c_2("memberInfo") val member: Member,
    @c_2("creditInfo") val credit: MemberCredit?,
    @c_2("splunkInfo") val viewRanking: ViewRanking?
)
