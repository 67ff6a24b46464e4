package com.lanbelor.acropolis.mobile.model.data

import com.google.gson.annotations.SerializedName
import com.lanbelor.acropolis.mobile.model.adapter.LocalOnly
import java.util.Date

/**
 * Result of main/getLiveInfo: the live TV broadcast and the live quiz, each absent when none is
 * scheduled.
 */
data class Live(
    @SerializedName("tvInfo") val tvInfo: TvInfo?,
    @SerializedName("quizInfo") val quizInfo: QuizInfo?
) {
    /**
     * The broadcast starts at startTime plus diffTime, a millisecond offset.
     */
    data class TvInfo(
        @SerializedName("contentId") val contentId: String,
        @SerializedName("title") val title: String?,
        @SerializedName("contentBody") val contentBody: String?,
        @SerializedName("videoUrl") val videoUrl: String?,
        @SerializedName("startTime") val startTime: Date,
        @SerializedName("endTime") val endTime: Date,
        @SerializedName("diffTime") val diffTime: Date
    )

    /**
     * serverTime against localTime (the device time when the response was mapped) gives the
     * server clock offset.
     */
    data class QuizInfo(
        @SerializedName("startTime") val startTime: Date,
        @SerializedName("serverTime") val serverTime: Date,
        @LocalOnly var localTime: Date? = null
    )
}
