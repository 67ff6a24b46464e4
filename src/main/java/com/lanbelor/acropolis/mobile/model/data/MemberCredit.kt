package com.lanbelor.acropolis.mobile.model.data

import com.google.gson.annotations.SerializedName

import java.util.Date

/**
 * 이수학점
 */
data class MemberCredit(
    @SerializedName("credit") val completionCredit: Int,
    @SerializedName("totalCredit") val totalCredit: Int,
    @SerializedName("calcStartDate") val startDate: Date,
    @SerializedName("calcEndDate") val endDate: Date
)
