package com.lanbelor.acropolis.mobile.model.data

import com.google.gson.annotations.SerializedName

/**
 * 순위 정보
 */
data class ViewRanking(
    // 세대 순위
    @SerializedName("age")
    val ageGroup: Item?,
    // 직급 순위
    @SerializedName("grade")
    val grade: Item?,
    // 회사 순위
    @SerializedName("company")
    val myCompany: Item?
) {
    data class Item(
        // 순위
        @SerializedName("ranking")
        val ranking: Int,
        // 전체 수
        @SerializedName("splunkCnt")
        val total: Int,
        var grade: Int
    )
}
