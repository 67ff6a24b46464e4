package com.lanbelor.acropolis.mobile.model.data

import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.lanbelor.acropolis.mobile.model.adapter.LocalOnly
import kotlinx.android.parcel.Parcelize
import java.util.Date
import java.util.Locale

/**
 * A knowledge item (classType "K"): a video, card news or PDF with the viewer's study state. Every
 * field has a default, so Knowledge(contentId = id) stands for an item whose detail is fetched
 * later.
 */
@Parcelize
data class Knowledge(
    @SerializedName("classType") private val classType: AcroContent.ClassType = AcroContent.ClassType.Knowledge,
    @SerializedName("contentId") val contentId: String = "",
    @SerializedName("fileType") val contentType: ContentType? = null,
    @SerializedName("subjclass") val subjclass: String? = null,
    @SerializedName("title") val title: String = "",
    @SerializedName("titleEng") val titleEng: String? = null,
    @SerializedName("contentDesc") val contentDesc: String? = null,
    @SerializedName("contentDescEng") val contentDescEng: String? = null,
    @SerializedName("contents") val contents: String? = null,
    @SerializedName("contentsEng") val contentsEng: String? = null,
    @SerializedName("tutorName") val tutorName: String? = null,
    @SerializedName("showThumbnailPath") val thumbnailPath: String = "",
    @SerializedName("contentPath") val contentPath: String = "",
    @SerializedName("cardFiles") val cardFiles: List<String> = listOf(),
    @SerializedName("fileKey") val fileKey: String? = null,
    @SerializedName("eduTime") var currentEduTime: Float = 0f,
    @SerializedName("lastEduTime") val lastEduTime: Float = 0f,
    @SerializedName("totalEduTime") val totalEduTime: Long = 0,
    @SerializedName("completeRate") val completeRate: Int = 0,
    @SerializedName("firstEndYn") var isFirstEnd: Boolean = false,
    @SerializedName("quizYn") val includeQuiz: Boolean = false,
    @SerializedName("userid") val userId: String = "",
    @SerializedName("viewCnt") val viewCount: Int = 0,
    @SerializedName("goodCnt") val goodCount: Int = 0,
    @SerializedName("goodRepresent") val goodRepresentName: String? = null,
    @SerializedName("appraisalYn") val isGood: Boolean = false,
    @SerializedName("bookmarkYn") val isBookmark: Boolean = false,
    @SerializedName("indate") val createDate: Date = Date(),
    @SerializedName("tags") val hashTags: List<String>? = null,
    private var keywords: List<String>? = null,
    // Set on search results only.
    @LocalOnly var isSearch: Boolean = false
) : AcroContent, Parcelable {

    override fun getClassType() = classType

    override fun getKeywords() = keywords

    override fun setKeywords(keywords: List<String>?) {
        this.keywords = keywords
    }

    enum class ContentType {
        @SerializedName("vod") Video,
        @SerializedName("cardnews") CardNews,
        @SerializedName("pdf") Pdf
    }

    /**
     * Korean locales always get title; others get titleEng when it is non-empty.
     */
    fun title(locale: Locale): String {
        return if (locale.language == "ko" || titleEng.isNullOrEmpty()) title else titleEng
    }

    /**
     * The short description of list rows, by the same rule as title(locale).
     */
    fun descriptionForList(locale: Locale): String? {
        return if (locale.language == "ko" || contentDescEng.isNullOrEmpty()) contentDesc else contentDescEng
    }

    /**
     * The full description of the detail screen, by the same rule as title(locale).
     */
    fun descriptionForDetail(locale: Locale): String? {
        return if (locale.language == "ko" || contentsEng.isNullOrEmpty()) contents else contentsEng
    }
}
