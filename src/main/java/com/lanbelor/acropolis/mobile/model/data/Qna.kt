/*
 * Holds a Gson-mapped question-and-answer entry, covering the question, its author and any reply.
 * From it, `writer` derives a `MemberDisplay` and `toEditable` produces a parcelable `Editable`
 * holding only the id, title and content. `DetailResult` wraps a single entry found under the
 * `qnaDetail` key.
 */
package com.lanbelor.acropolis.mobile.model.data

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.util.Date

data class Qna(
    @SerializedName("seq")
    val qnaId: String,
    @SerializedName("title")
    val title: String,
    @SerializedName("contents")
    val content: String?,
    @SerializedName("userid")
    val userId: String,
    @SerializedName("userNickname")
    val userNickname: String?,
    @SerializedName("compnm")
    val userCompName: String?,
    @SerializedName("publicCompYn")
    val userCompPublic: Boolean,
    @SerializedName("indate")
    val date: Date,
    @SerializedName("replygubun")
    val hasAnswer: Boolean,
    @SerializedName("replycontents")
    val answer: String?,
    @SerializedName("replydate")
    val replyDate: Date?,
    @SerializedName("replyusernm")
    val replyUserNm: String?,

    @SerializedName("userLevel")
    val userLevel: Int?,
    @SerializedName("achievementName")
    val achievementName: String?,


    var isSelf: Boolean
) {
    /**
     * Builds a new `MemberDisplay` on every access. Null nickname, company name and achievement
     * become empty strings, a null level becomes 0, and profile path and honor flag are fixed.
     */
    val writer: MemberDisplay
        get() {
                return MemberDisplay(
                    userId = this.userId,
                    nickname = this.userNickname ?: "",
                    publicCompYn = this.userCompPublic,
                    profilePath = "",
                    isHonorable = false,

                    userLevel = this.userLevel ?: 0,
                    compName = this.userCompName ?: "",
                    achievementName = this.achievementName ?: ""
                )
        }

    /**
     * Copies only the id, title and content, so the reply fields and author data are not carried
     * into the edit form.
     */
    fun toEditable() = Editable(
        qnaId = qnaId,
        title = title,
        content = content
    )

    data class Editable(
        @SerializedName("seq")
        val qnaId: String? = null,
        @SerializedName("title")
        var title: String? = null,
        @SerializedName("contents")
        var content: String? = null
    ): Parcelable {
        // A null or empty id means the entry has not been saved yet, so it counts as new.
        val isNewer: Boolean
            get() = qnaId.isNullOrEmpty()

        // Reads fields in the same order `writeToParcel` writes them (id, title, content);
        // changing either order swaps the values.
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString()
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(qnaId)
            parcel.writeString(title)
            parcel.writeString(content)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Editable> {
            override fun createFromParcel(parcel: Parcel):  Editable{
                return Editable(parcel)
            }

            override fun newArray(size: Int): Array< Editable?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * `item` is null when the response lacks `qnaDetail`.
     */
    data class DetailResult(
        @SerializedName("qnaDetail")
        val item: Qna?
    )
}
