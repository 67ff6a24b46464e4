package com.lanbelor.acropolis.mobile.model.data

import c.b.c.x.c_2
import java.util.Date
import java.util.Locale

interface Ranking {
    data class User(
        @field:c_2("userid")
        val userId: String?,
        @field:c_2("rankNum")
        val ranking: Int,
        @field:c_2("userNickname")
        val nickname: String?,
        @field:c_2("compnm")
        val compName: String?,
        @field:c_2("publicCompYn")
        val publicCompYn: Boolean,
        @field:c_2("point")
        val point: Int,
        @field:c_2("startDatetime")
        val startDatetime: Date,
        @field:c_2("endDatetime")
        val endDatetime: Date,
        @field:c_2("indate")
        val indate: Date,
        @field:c_2("profilePath")
        val userPhoto: String?,
        @field:c_2("honorYn")
        var isHonorable: Boolean,
        @field:c_2("userLevel")
        val userLevel: Int?,
        @field:c_2("achievementName")
        val userAchievementName: String?,
        var isSelf: Boolean
    ) {
        /**
         * Built on first read of display and then reused, so later changes to isHonorable are not
         * reflected. The holder is a body property, so it is left out of equals, hashCode and
         * copy, and a copy starts with no holder.
         */
        private var displayHolder: MemberDisplay? = null
        val display: MemberDisplay
            get() {
                if (displayHolder == null) {
                    // Null fields become empty strings and a missing userLevel becomes 1, so
                    // MemberDisplay never receives null.
                    displayHolder = MemberDisplay(
                        userId = userId ?: "",
                        nickname = nickname ?: "",
                        publicCompYn = publicCompYn,
                        userPhoto = userPhoto ?: "",
                        isHonorable = isHonorable,
                        userLevel = userLevel ?: 1,
                        compName = compName ?: "",
                        userAchievementName = userAchievementName ?: ""
                    )
                }
                return displayHolder!!
            }
    }

    data class Content(
        @field:c_2("contentId")
        val contentId: String,
        @field:c_2("classType")
        val classType: AcroContent.ClassType,
        @field:c_2("rankNum")
        val ranking: Int,
        @field:c_2("title")
        val title: String,
        @field:c_2("showThumbnailPath")
        val showThumbnailPath: String?,
        @field:c_2("showExternalUrl")
        val showExternalUrl: String?,
        @field:c_2("startDatetime")
        val startDatetime: Date,
        @field:c_2("endDatetime")
        val endDatetime: Date,
        @field:c_2("userNickname")
        val nickname: String?,
        @field:c_2("compnm")
        val compName: String?,
        @field:c_2("publicCompYn")
        val publicCompYn: Boolean,
        @field:c_2("userid")
        val userId: String?,
        @field:c_2("profilePath")
        val userPhoto: String?,
        @field:c_2("honorYn")
        var isHonorable: Boolean,
        @field:c_2("userLevel")
        val userLevel: Int?,
        @field:c_2("achievementName")
        val userAchievementName: String?,
        @field:c_2("indate")
        val indate: Date
    ) {
        /**
         * A non-empty external URL wins. Null and "" both fall back to showThumbnailPath, which
         * may itself be null.
         */
        val resolvedThumbnailPath: String?
            get() = if (showExternalUrl.isNullOrEmpty()) showThumbnailPath else showExternalUrl

        /**
         * Cached on first read like User.display, so later changes to isHonorable are not shown.
         */
        private var writerHolder: MemberDisplay? = null
        val writer: MemberDisplay
            get() {
                if (writerHolder == null) {
                    writerHolder = MemberDisplay(
                        userId = userId ?: "",
                        nickname = nickname ?: "",
                        publicCompYn = publicCompYn,
                        userPhoto = userPhoto ?: "",
                        isHonorable = isHonorable,
                        userLevel = userLevel ?: 1,
                        compName = compName ?: "",
                        userAchievementName = userAchievementName ?: ""
                    )
                }
                return writerHolder!!
            }
    }

    data class PopularContent(
        @field:c_2("contentId")
        val contentId: String,
        @field:c_2("classType")
        val classType: AcroContent.ClassType,
        @field:c_2("splunkRank")
        val ranking: Int?,
        @field:c_2("title")
        val title: String,
        @field:c_2("titleEng")
        val titleEng: String?,
        @field:c_2("contents")
        val contents: String,
        @field:c_2("contentsEng")
        val contentsEng: String?,
        @field:c_2("showThumbnailPath")
        val showThumbnailPath: String?,
        @field:c_2("showExternalUrl")
        val showExternalUrl: String?,
        @field:c_2("userNickname")
        val nickname: String?,
        @field:c_2("compnm")
        val compName: String?,
        @field:c_2("publicCompYn")
        val publicCompYn: Boolean,
        @field:c_2("userid")
        val userId: String?,
        @field:c_2("profilePath")
        val userPhoto: String?,
        @field:c_2("honorYn")
        var isHonorable: Boolean,
        @field:c_2("userLevel")
        val userLevel: Int?,
        @field:c_2("achievementName")
        val userAchievementName: String?
    ) {
        val resolvedThumbnailPath: String?
            get() = if (showExternalUrl.isNullOrEmpty()) showThumbnailPath else showExternalUrl

        /**
         * Korean locales always get title. Other locales get titleEng when it is non-empty, so
         * locale "en" with titleEng null or "" still returns title.
         */
        fun title(locale: Locale): String {
            return if (locale.language == "ko" || titleEng.isNullOrEmpty()) title else titleEng
        }

        /**
         * Same rule as title(locale): contentsEng only for non-Korean locales and only when
         * non-empty.
         */
        fun contents(locale: Locale): String {
            return if (locale.language == "ko" || contentsEng.isNullOrEmpty()) contents else contentsEng
        }

        /**
         * Cached on first read, with null fields mapped to "" and level 1 as in User.display.
         */
        private var writerHolder: MemberDisplay? = null
        val writer: MemberDisplay
            get() {
                if (writerHolder == null) {
                    writerHolder = MemberDisplay(
                        userId = userId ?: "",
                        nickname = nickname ?: "",
                        publicCompYn = publicCompYn,
                        userPhoto = userPhoto ?: "",
                        isHonorable = isHonorable,
                        userLevel = userLevel ?: 1,
                        compName = compName ?: "",
                        userAchievementName = userAchievementName ?: ""
                    )
                }
                return writerHolder!!
            }

        companion object {
            const val TYPE_COMPANY = "company"
            const val TYPE_GRADE = "position"
            const val TYPE_AGE_GROUP = "age"
        }
    }

    /**
     * isMyCompany has no c_2 name and defaults to false.
     */
    data class Company(
        @field:c_2("rankNum")
        val ranking: Int,
        @field:c_2("comp")
        val compId: String,
        @field:c_2("compnm")
        val compName: String,
        @field:c_2("beforeRank")
        val previousRanking: Int,
        @field:c_2("startDatetime")
        val startDatetime: Date,
        @field:c_2("endDatetime")
        val endDatetime: Date,
        @field:c_2("indate")
        val indate: Date,
        @field:c_2("point")
        val point: Int,
        var isMyCompany: Boolean = false
    )

    data class UserResult(
        val items: List<User>,
        val updated: Date?,
        val fromDate: Date?,
        val toDate: Date?
    )

    data class ContentResult(
        val items: List<Content>,
        val updated: Date?,
        val fromDate: Date?,
        val toDate: Date?
    )

    /**
     * myCompany is nullable here, while CompanyListResult requires it.
     */
    data class CompanyResult(
        val items: List<Company>,
        val myCompany: Company?,
        val updated: Date?,
        val fromDate: Date?,
        val toDate: Date?
    )

    /**
     * Both fields are non-null, so a response without resultMyCompInfo does not fit this type.
     */
    data class CompanyListResult(
        @field:c_2("resultList")
        val items: List<Company>,
        @field:c_2("resultMyCompInfo")
        val myCompany: Company
    )
}
