/*
 * Maps a talk post from the server's JSON onto Gson-annotated fields and exposes it as an
 * AcroContent. Two Parcelable nested types cover the rest: Application carries a talk's editable
 * fields plus an optional image Uri, and Comment adds reply-parent details to the base comment
 * type. Talk and Comment each build their MemberDisplay author views lazily and keep them in
 * private holder fields. Each Parcel constructor must read values in exactly the order its
 * writeToParcel writes them.
 */
package com.lanbelor.acropolis.mobile.model.data

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.Date

/**
 * Constructor defaults let Gson-free callers omit classType, bookmarkYn, isPublicCompany,
 * userLevel, company, achievementName, isBestCafe and keywords; keywords has no SerializedName and
 * starts null.
 */
data class Talk(
    @SerializedName("classType")
    private val classType: AcroContent.ClassType = AcroContent.ClassType.Talk,

    @SerializedName("contentId")
    val contentId: String,

    @SerializedName("title")
    var title: String?,

    @SerializedName("userid")
    val userId: String?,

    @SerializedName("luserId")
    val luserId: String?,

    @SerializedName("reason")
    var reason: String?,

    @SerializedName("contents")
    val contents: String?,

    @SerializedName("indate")
    val indate: Date?,

    @SerializedName("ldate")
    val ldate: Date?,

    @SerializedName("approvalYn")
    val approvalYn: Boolean,

    @SerializedName("useYn")
    val useYn: Boolean,

    @SerializedName("showImagePath")
    val showImagePath: String?,

    @SerializedName("showThumbnailPath")
    val showThumbnailPath: String?,

    @SerializedName("tags")
    var tags: List<String>?,

    @SerializedName("rownum")
    val rownum: Int,

    @SerializedName("commentCnt")
    var commentCnt: Int?,

    @SerializedName("bookmarkYn")
    val bookmarkYn: Boolean = false,

    @SerializedName("commentList")
    val talkCommentList: List<Comment>?,

    @SerializedName("lastTalkComment")
    var lastTalkComment: Comment?,

    @SerializedName("userNickname")
    var nickName: String?,

    @SerializedName("publicCompYn")
    var isPublicCompany: Boolean = false,

    @SerializedName("userProfilePath")
    var userPhoto: String?,

    @SerializedName("honorYn")
    var isHonorable: Boolean,

    @SerializedName("userLevel")
    val userLevel: Int = 1,

    @SerializedName("compnm")
    val company: String = "",

    @SerializedName("achievementName")
    val achievementName: String? = "",

    @SerializedName("greatYn")
    val isBestCafe: Boolean? = false,

    private var keywords: List<String>? = null
) : AcroContent {
    // Returns the constructor value, which defaults to ClassType.Talk.
    override fun getClassType() = classType

    // Keywords stay null until setKeywords supplies a list.
    override fun getKeywords() = keywords

    override fun setKeywords(keywords: List<String>?) {
        this.keywords = keywords
    }

    // Prefers the server's lastTalkComment, then the final entry of commentList. If
    // lastTalkComment is null and the list is empty, the result is null.
    val resolvedLatestTalkComment: Comment?
        get() = lastTalkComment ?: talkCommentList?.lastOrNull()

    // Caches the author view built by writer; it sits outside the primary constructor, so it is
    // not part of equals, hashCode or copy, and a copy starts with an empty cache.
    private var writerHolder: MemberDisplay? = null

    val writer: MemberDisplay
        get() {
            // Built only on first access, so later changes to the var fields nickName,
            // isPublicCompany, userPhoto or isHonorable are not reflected in an already-built
            // writer. Null userId, nickName, userPhoto or achievementName become empty strings.
            if (writerHolder == null)
                writerHolder = MemberDisplay(
                    userId ?: "",
                    nickName ?: "",
                    isPublicCompany,
                    userPhoto ?: "",
                    isHonorable,
                    userLevel,
                    company,
                    achievementName ?: ""
                )

            return writerHolder!!
        }

    // Holds what a user submits for a talk: text fields, tags, an image-delete flag and an
    // optional image Uri.
    data class Application(
        val contentId: String = "",
        val title: String,
        val reason: String,
        val talkLock: String,
        val tags: List<String>,
        val imgdelYN: Boolean = false,
        val showImageFile: Uri?
    ) : Parcelable {
        /**
         * Reads the seven values in writeToParcel order; the non-null assertions hold for values
         * written from this class, because the first four strings and tags are non-null
         * properties.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.createStringArrayList()!!,
            parcel.readInt() != 0,
            parcel.readParcelable(Application::class.java.classLoader)
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(contentId)
            parcel.writeString(title)
            parcel.writeString(reason)
            parcel.writeString(talkLock)
            parcel.writeStringList(tags)
            // Parcel has no boolean write here, so the flag travels as 1 or 0 and is read back as
            // "not zero".
            parcel.writeInt(if (imgdelYN) 1 else 0)
            // A null Uri is allowed and comes back as null from readParcelable.
            parcel.writeParcelable(showImageFile, flags)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Required by the Parcelable contract for unparceling single instances and arrays.
         */
        companion object CREATOR : Parcelable.Creator<Application> {
            override fun createFromParcel(parcel: Parcel): Application {
                return Application(parcel)
            }

            override fun newArray(size: Int): Array<Application?> {
                return arrayOfNulls(size)
            }
        }
    }

    // Comment fields with SerializedName come from the server's JSON; the last four vars have no
    // SerializedName and default to false or 0. Parceling covers only the fields declared here,
    // not those of the base class.
    open class Comment(
        @SerializedName("contentId")
        val contentId: String = "",
        @SerializedName("ranknum")
        val ranking: Int? = 0,
        @SerializedName("profilePath")
        val userPhoto: String? = "",
        @SerializedName("honorYn")
        var isHonorable: Boolean = false,
        @SerializedName("ldate")
        val updateDate: Date? = null,
        @SerializedName("pUserid")
        val parentUserId: String = "",
        @SerializedName("pUserNickname")
        val parentUserNickname: String = "",
        @SerializedName("pIsPublicCompany")
        val parentIsPublicCompany: Boolean = false,
        @SerializedName("pHonorYn")
        val parentIsHonorable: Boolean = false,
        @SerializedName("pUserLevel")
        val parentUserLevel: Int = 0,
        @SerializedName("pCompnm")
        val parentCompany: String = "",
        @SerializedName("pAchievementName")
        val parentAchievementName: String? = "",
        var isGoodToggleInProgress: Boolean = false,
        var relativePosition: Int = 0,
        var isOpen: Boolean = false,
        var isRemove: Boolean = false
    ) : com.lanbelor.acropolis.mobile.model.data.Comment(), Parcelable {
        /**
         * Reads the 16 fields in the same order writeToParcel writes them. For ranking, a leading
         * 0 means null; otherwise the next int is the value.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            if (parcel.readInt() != 0) parcel.readInt() else null,
            parcel.readString(),
            parcel.readInt() != 0,
            parcel.readSerializable() as Date?,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readString(),
            parcel.readInt() != 0,
            parcel.readInt(),
            parcel.readInt() != 0,
            parcel.readInt() != 0
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(contentId)
            // presence flag followed by the value, or a single 0 when absent
            if (ranking != null) {
                parcel.writeInt(1)
                parcel.writeInt(ranking)
            } else {
                parcel.writeInt(0)
            }
            parcel.writeString(userPhoto)
            parcel.writeInt(if (isHonorable) 1 else 0)
            // Date is Serializable, so a null or non-null updateDate round-trips through
            // readSerializable with a cast.
            parcel.writeSerializable(updateDate)
            parcel.writeString(parentUserId)
            parcel.writeString(parentUserNickname)
            parcel.writeInt(if (parentIsPublicCompany) 1 else 0)
            parcel.writeInt(if (parentIsHonorable) 1 else 0)
            parcel.writeInt(parentUserLevel)
            parcel.writeString(parentCompany)
            parcel.writeString(parentAchievementName)
            parcel.writeInt(if (isGoodToggleInProgress) 1 else 0)
            parcel.writeInt(relativePosition)
            parcel.writeInt(if (isOpen) 1 else 0)
            parcel.writeInt(if (isRemove) 1 else 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Lazily filled caches for the two author views below; once built, they are not refreshed
         * if the var fields they copied later change.
         */
        private var parentWriterHolder: MemberDisplay? = null
        private var writerHolder: MemberDisplay? = null

        val parentWriter: MemberDisplay
            get() {
                if (parentWriterHolder == null)
                    // No parent photo field exists, so the parent view always gets an empty photo
                    // path; a null parentAchievementName becomes an empty string.
                    parentWriterHolder = MemberDisplay(
                        parentUserId,
                        parentUserNickname,
                        parentIsPublicCompany,
                        "",
                        parentIsHonorable,
                        parentUserLevel,
                        parentCompany,
                        parentAchievementName ?: ""
                    )

                return parentWriterHolder!!
            }

        val writer: MemberDisplay
            get() {
                if (writerHolder == null)
                    // userId, userNickName, isPublicCompany, userLevel, company and
                    // achievementName are not declared in this class, so they come from the base
                    // Comment type. Only userPhoto and isHonorable come from this class's own
                    // fields.
                    writerHolder = MemberDisplay(
                        userId,
                        userNickName,
                        isPublicCompany,
                        userPhoto ?: "",
                        isHonorable,
                        userLevel,
                        company,
                        achievementName ?: ""
                    )

                return writerHolder!!
            }

        /**
         * Recreates instances through the Parcel constructor, so the result is always this Comment
         * type.
         */
        companion object CREATOR : Parcelable.Creator<Comment> {
            override fun createFromParcel(parcel: Parcel): Comment {
                return Comment(parcel)
            }

            override fun newArray(size: Int): Array<Comment?> {
                return arrayOfNulls(size)
            }
        }
    }
}
