/*
 * Holds the Gson-mapped models for idea contests and their entries, plus a parcelable editable
 * form of an entry. JSON arrives as a contest summary (Ideas) or detail wrappers, and entries as
 * Entry objects. An Entry is turned into an EntryEditable through toEditable, or one is started
 * empty through EntryEditable.newer. EntryEditable and Attachment write and read their fields by
 * hand, so each constructor must read in the exact order its writeToParcel writes. The companion
 * constants give the status and open-target codes compared against the string fields.
 */
package com.lanbelor.acropolis.mobile.model.data

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.Date

data class Ideas(
    @SerializedName("contentId")    val ideasId: String,
    @SerializedName("progress")     val statusCode: String,
    @SerializedName("title")        val title: String,
    @SerializedName("contentBody")  val content: String?,
    @SerializedName("showImagePath")     val photoPath: String?,
    @SerializedName("showThumbnailPath")     val thumbnailPath: String?,
    @SerializedName("viewCnt")      var viewCount: Int,
    @SerializedName("prtcCnt")      var joinCount: Int,
    @SerializedName("startDatetime")    val openDate: Date,
    @SerializedName("endDatetime")      val closeDate: Date,
    @SerializedName("prtcYn")   val isJoined: Boolean,
    @SerializedName("resultYn")   val resultYn: Boolean?,
    @SerializedName("indate")   val createDate: Date
) {
    /**
     * Wraps one contest with its optional lists; each list stays null when its key is missing from
     * the JSON.
     */
    data class Detail (
        @SerializedName("contestAttachFileList")    val attachments: List<Attachment>?,
        @SerializedName("contestDetail")            val info: Ideas,
        @SerializedName("contestDetailList")        val extras: List<Extra>?,
        @SerializedName("contestResultFileList")    val resultFiles: List<Attachment>?
    )

    data class Extra (
        @SerializedName("itemTtitle")   val title: String,
        @SerializedName("itemDesc")     val content: String
    )

    data class Attachment (
        @SerializedName("fileId")   val fileId: String,
        @SerializedName("fileName") val fileName: String,
        @SerializedName("filePath") val filePath: String
    ) : Parcelable {
        /**
         * Reads the three strings in the order writeToParcel writes them; the non-null assertions
         * hold because all three fields are non-null when written.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!
        ) {
        }

        /**
         * Built only from fileId and does not depend on filePath, so it works even when filePath
         * is relative.
         */
        val downloadUri: Uri get() {
            return Uri.parse("https://files.example/mb/v1/common/fileDownload?fileId=" + fileId)
        }

        // Relative paths are resolved against the service host
        val fileUri: Uri get() {
            return Uri.parse(
                if (filePath.startsWith("/"))
                    "https://files.example" + filePath
                else
                    filePath
            )
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(fileId)
            parcel.writeString(fileName)
            parcel.writeString(filePath)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Named CREATOR so the Android parcel machinery finds it as the static creator field.
         */
        companion object CREATOR : Parcelable.Creator<Attachment> {
            override fun createFromParcel(parcel: Parcel): Attachment {
                return Attachment(parcel)
            }

            override fun newArray(size: Int): Array<Attachment?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * isSelf has no SerializedName, so Gson maps it by its own field name.
     */
    data class Entry (
        @SerializedName("contentId")        val ideasId: String,
        @SerializedName("prtcId")           val entryId: String,
        @SerializedName("title")            val title: String?,
        @SerializedName("contentBody")      val content: String?,
        @SerializedName("ldate")            val date: Date,
        @SerializedName("resource")         var attachments: List<Attachment>?,
        @SerializedName("openTarget")       val openTarget: String,
        @SerializedName("viewCnt")          val viewCount: Int,
        @SerializedName("userid")           val userId: String?,
        @SerializedName("profilePath")      val userPhoto: String?,
        @SerializedName("honorYn")          var isHonorable: Boolean,
        @SerializedName("userNickname")     val userNickname: String?,
        @SerializedName("compnm")           val userCompName: String?,
        @SerializedName("publicCompYn")     val userCompPublicYn: Boolean?,
        @SerializedName("userLevel")        val userLevel: Int?,
        @SerializedName("achievementCode")  val userAchievementCode: String?,
        @SerializedName("achievementName")  var userAchievementName: String?,
        var isSelf: Boolean
    ) {
        /**
         * Only the first attachment is exposed, so null is returned both for a null list and for
         * an empty one.
         */
        val attachment get() = attachments?.let { it.getOrNull(0) }

        /**
         * Null profile fields are replaced with defaults: an empty string, false for company
         * visibility, and 0 for level.
         */
        val writer get() = MemberDisplay(
            userId ?: "",
            userNickname ?: "",
            userCompPublicYn ?: false,
            userPhoto ?: "",
            isHonorable,
            userLevel ?: 0,
            userCompName ?: "",
            userAchievementName ?: ""
        )

        /**
         * Any openTarget other than OPEN_TARGET_PUBLIC, including an unknown code, counts as not
         * public.
         */
        val isPublic: Boolean get() {
            return openTarget == OPEN_TARGET_PUBLIC
        }

        /**
         * Null title or content becomes "", only the first attachment is carried over, and
         * isAttachChanged starts at its default of false.
         */
        fun toEditable(): EntryEditable {
            return EntryEditable(ideasId, entryId, title ?: "", content ?: "", attachment, openTarget)
        }
    }

    data class EntryDetail (
        @SerializedName("contestParticipationDetail")   val info: Entry
    )

    data class EntryEditable (
        val ideasId: String,
        val entryId: String? = null,
        var title: String = "",
        var content: String = "",
        var attachFile: Attachment? = null,
        var openTarget: String = OPEN_TARGET_PUBLIC,
        var isAttachChanged: Boolean = false
    ) : Parcelable {
        /**
         * Mirrors writeToParcel. entryId is read without an assertion because it may be null. The
         * int flag decides whether an inline Attachment follows, and the last int becomes the
         * boolean.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString(),
            parcel.readString()!!,
            parcel.readString()!!,
            if (parcel.readInt() != 0) Attachment(parcel) else null,
            parcel.readString()!!,
            parcel.readInt() != 0
        ) {
        }

        /**
         * An entry made by newer has a null entryId and returns true, while one from toEditable
         * returns false unless the server sent an empty id.
         */
        fun isNewer(): Boolean {
            return entryId.isNullOrEmpty()
        }

        fun setPublic(value: Boolean) {
            openTarget = if (value) OPEN_TARGET_PUBLIC else OPEN_TARGET_PRIVATE
        }

        fun isPublic(): Boolean {
            return openTarget == OPEN_TARGET_PUBLIC
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(ideasId)
            parcel.writeString(entryId)
            parcel.writeString(title)
            parcel.writeString(content)
            // Copying the var into a local lets the null check smart-cast it.
            val attachFile = this.attachFile
            if (attachFile != null) {
                parcel.writeInt(1)
                // The attachment is written inline without a class name, which is why the
                // constructor rebuilds it directly with Attachment(parcel).
                attachFile.writeToParcel(parcel, 0)
            } else {
                parcel.writeInt(0)
            }
            parcel.writeString(openTarget)
            // A Boolean is stored as 1 or 0 to match the readInt() != 0 in the constructor.
            parcel.writeInt(if (isAttachChanged) 1 else 0)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<EntryEditable> {
            override fun createFromParcel(parcel: Parcel): EntryEditable {
                return EntryEditable(parcel)
            }

            override fun newArray(size: Int): Array<EntryEditable?> {
                return arrayOfNulls(size)
            }

            /**
             * Leaves entryId null so isNewer returns true, and sets the public target explicitly.
             */
            fun newer(ideasId: String)
                = EntryEditable(ideasId, null, openTarget = OPEN_TARGET_PUBLIC)
        }
    }

    /**
     * The codes are strings because statusCode and openTarget are mapped from JSON as strings.
     */
    companion object {
        const val STATUS_OPEN = "2"
        const val STATUS_CLOSE = "3"
        const val STATUS_COMPLETED = "4"
        const val STATUS_PENDING = "1"

        const val OPEN_TARGET_PUBLIC = "C"
        const val OPEN_TARGET_PRIVATE = "P"
    }
}
