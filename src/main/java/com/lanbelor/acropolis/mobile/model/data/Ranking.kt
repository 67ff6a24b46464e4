/*
 * Groups Gson-mapped ranking records for users, contents, popular contents and companies, plus
 * result wrappers that pair a list with optional update and period dates. The user and content
 * records each build a MemberDisplay on first read from their nullable profile fields. Missing
 * strings become empty and a missing level becomes 1, and the result is cached in a private holder
 * so later reads return that same object. Content records choose a thumbnail by preferring a
 * non-empty external URL, and popular content also chooses title and body text by the locale's
 * language.
 */
package com.lanbelor.acropolis.mobile.model.data

import com.google.gson.annotations.SerializedName
import java.util.Date
import java.util.Locale

/**
 * Declares no members of its own and only serves as a namespace, so callers write Ranking.User,
 * Ranking.Company and so on.
 */
interface Ranking {
    /**
     * Has no SerializedName on isSelf, so Gson reads it from a JSON key spelled exactly isSelf
     * when one is present.
     */
    data class User(
        @field:SerializedName("userid")
        val userId: String?,
        @field:SerializedName("rankNum")
        val ranking: Int,
        @field:SerializedName("userNickname")
        val nickname: String?,
        @field:SerializedName("compnm")
        val compName: String?,
        @field:SerializedName("publicCompYn")
        val publicCompYn: Boolean,
        @field:SerializedName("point")
        val point: Int,
        @field:SerializedName("startDatetime")
        val startDatetime: Date,
        @field:SerializedName("endDatetime")
        val endDatetime: Date,
        @field:SerializedName("indate")
        val indate: Date,
        @field:SerializedName("profilePath")
        val userPhoto: String?,
        @field:SerializedName("honorYn")
        var isHonorable: Boolean,
        @field:SerializedName("userLevel")
        val userLevel: Int?,
        @field:SerializedName("achievementName")
        val userAchievementName: String?,
        var isSelf: Boolean
    ) {
        /**
         * Is declared in the class body, so it is left out of equals, hashCode, toString and copy,
         * and a copied User starts with an empty holder.
         */
        private var displayHolder: MemberDisplay? = null
        val display: MemberDisplay
            get() {
                // Reads the fields as they are at this first access, so a later change to
                // isHonorable does not reach a display that is already cached. For example, a null
                // userLevel with nickname "kim" yields level 1 and nickname "kim".
                if (displayHolder == null) {
                    displayHolder = MemberDisplay(
                        userId = userId ?: "",
                        nickname = nickname ?: "",
                        publicCompYn = publicCompYn,
                        profilePath = userPhoto ?: "",
                        isHonorable = isHonorable,
                        userLevel = userLevel ?: 1,
                        compName = compName ?: "",
                        achievementName = userAchievementName ?: ""
                    )
                }
                // Is non-null at this point because the branch above assigns the holder whenever
                // it was null. A mutable property cannot be smart-cast, which is why the assertion
                // is written.
                return displayHolder!!
            }
    }

    data class Content(
        @field:SerializedName("contentId")
        val contentId: String,
        @field:SerializedName("classType")
        val classType: AcroContent.ClassType,
        @field:SerializedName("rankNum")
        val ranking: Int,
        @field:SerializedName("title")
        val title: String,
        @field:SerializedName("showThumbnailPath")
        val showThumbnailPath: String?,
        @field:SerializedName("showExternalUrl")
        val showExternalUrl: String?,
        @field:SerializedName("startDatetime")
        val startDatetime: Date,
        @field:SerializedName("endDatetime")
        val endDatetime: Date,
        @field:SerializedName("userNickname")
        val nickname: String?,
        @field:SerializedName("compnm")
        val compName: String?,
        @field:SerializedName("publicCompYn")
        val publicCompYn: Boolean,
        @field:SerializedName("userid")
        val userId: String?,
        @field:SerializedName("profilePath")
        val userPhoto: String?,
        @field:SerializedName("honorYn")
        var isHonorable: Boolean,
        @field:SerializedName("userLevel")
        val userLevel: Int?,
        @field:SerializedName("achievementName")
        val userAchievementName: String?,
        @field:SerializedName("indate")
        val indate: Date
    ) {
        /**
         * Treats an empty URL like a missing one. An external URL of "" with a thumbnail of
         * "a.jpg" gives "a.jpg", and any non-empty external URL wins over the thumbnail, even when
         * the thumbnail is null.
         */
        val resolvedThumbnailPath: String?
            get() = if (showExternalUrl.isNullOrEmpty()) showThumbnailPath else showExternalUrl

        /**
         * Follows the same caching rule as User.display and is likewise excluded from equals and
         * copy.
         */
        private var writerHolder: MemberDisplay? = null
        val writer: MemberDisplay
            get() {
                if (writerHolder == null) {
                    writerHolder = MemberDisplay(
                        userId = userId ?: "",
                        nickname = nickname ?: "",
                        publicCompYn = publicCompYn,
                        profilePath = userPhoto ?: "",
                        isHonorable = isHonorable,
                        userLevel = userLevel ?: 1,
                        compName = compName ?: "",
                        achievementName = userAchievementName ?: ""
                    )
                }
                return writerHolder!!
            }
    }

    /**
     * Takes its rank from splunkRank rather than rankNum and allows it to be null, unlike Content.
     */
    data class PopularContent(
        @field:SerializedName("contentId")
        val contentId: String,
        @field:SerializedName("classType")
        val classType: AcroContent.ClassType,
        @field:SerializedName("splunkRank")
        val ranking: Int?,
        @field:SerializedName("title")
        val title: String,
        @field:SerializedName("titleEng")
        val titleEng: String?,
        @field:SerializedName("contents")
        val contents: String,
        @field:SerializedName("contentsEng")
        val contentsEng: String?,
        @field:SerializedName("showThumbnailPath")
        val showThumbnailPath: String?,
        @field:SerializedName("showExternalUrl")
        val showExternalUrl: String?,
        @field:SerializedName("userNickname")
        val nickname: String?,
        @field:SerializedName("compnm")
        val compName: String?,
        @field:SerializedName("publicCompYn")
        val publicCompYn: Boolean,
        @field:SerializedName("userid")
        val userId: String?,
        @field:SerializedName("profilePath")
        val userPhoto: String?,
        @field:SerializedName("honorYn")
        var isHonorable: Boolean,
        @field:SerializedName("userLevel")
        val userLevel: Int?,
        @field:SerializedName("achievementName")
        val userAchievementName: String?
    ) {
        val resolvedThumbnailPath: String?
            get() = if (showExternalUrl.isNullOrEmpty()) showThumbnailPath else showExternalUrl

        /**
         * Returns the Korean title for Korean locales, and for any other locale only when titleEng
         * is null or empty. An English locale with titleEng "Hello" gives "Hello", while the same
         * locale with a null titleEng falls back to title.
         */
        fun title(locale: Locale): String {
            return if (locale.language == "ko" || titleEng.isNullOrEmpty()) title else titleEng
        }

        /**
         * Applies the same language rule as title, choosing between contents and contentsEng.
         */
        fun contents(locale: Locale): String {
            return if (locale.language == "ko" || contentsEng.isNullOrEmpty()) contents else contentsEng
        }

        private var writerHolder: MemberDisplay? = null
        val writer: MemberDisplay
            get() {
                if (writerHolder == null) {
                    writerHolder = MemberDisplay(
                        userId = userId ?: "",
                        nickname = nickname ?: "",
                        publicCompYn = publicCompYn,
                        profilePath = userPhoto ?: "",
                        isHonorable = isHonorable,
                        userLevel = userLevel ?: 1,
                        compName = compName ?: "",
                        achievementName = userAchievementName ?: ""
                    )
                }
                return writerHolder!!
            }

        companion object {
            /**
             * Is a string key kept alongside PopularContent; note that TYPE_GRADE holds
             * "position", not "grade".
             */
            const val TYPE_COMPANY = "company"
            const val TYPE_GRADE = "position"
            const val TYPE_AGE_GROUP = "age"
        }
    }

    /**
     * isMyCompany has no SerializedName name and defaults to false.
     */
    data class Company(
        @field:SerializedName("rankNum")
        val ranking: Int,
        @field:SerializedName("comp")
        val compId: String,
        @field:SerializedName("compnm")
        val compName: String,
        @field:SerializedName("beforeRank")
        val previousRanking: Int,
        @field:SerializedName("startDatetime")
        val startDatetime: Date,
        @field:SerializedName("endDatetime")
        val endDatetime: Date,
        @field:SerializedName("indate")
        val indate: Date,
        @field:SerializedName("point")
        val point: Int,
        var isMyCompany: Boolean = false
    )

    /**
     * Bundles user rows with dates that may each be null, so callers must handle a missing update
     * time or period.
     */
    data class UserResult(
        val items: List<User>,
        val updated: Date?,
        val fromDate: Date?,
        val toDate: Date?
    )

    /**
     * Mirrors UserResult for content rankings.
     */
    data class ContentResult(
        val items: List<Content>,
        val updated: Date?,
        val fromDate: Date?,
        val toDate: Date?
    )

    /**
     * Adds the caller's own company separately from items, and myCompany may be null.
     */
    data class CompanyResult(
        val items: List<Company>,
        val myCompany: Company?,
        val updated: Date?,
        val fromDate: Date?,
        val toDate: Date?
    )

    /**
     * Maps resultList and resultMyCompInfo from the server payload, and unlike CompanyResult it
     * declares myCompany as non-null and carries no dates.
     */
    data class CompanyListResult(
        @field:SerializedName("resultList")
        val items: List<Company>,
        @field:SerializedName("resultMyCompInfo")
        val myCompany: Company
    )
}
