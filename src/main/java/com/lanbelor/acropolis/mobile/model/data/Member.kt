/*
 * Member holds one member's profile as Gson reads it from JSON, and it is Parcelable so Android
 * components can pass it between them. writeToParcel writes every field in declaration order, and
 * the private Parcel constructor reads them back in exactly that order. The two nullable fields
 * userLevel and isRespected each get a presence flag before their value. getDisplay reduces the
 * record to a MemberDisplay and fills in defaults for missing values.
 */
package com.lanbelor.acropolis.mobile.model.data

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * 회원
 */
data class Member(
    @SerializedName("userid") val userId: String,
    @SerializedName("loginId") val loginId: String,
    @SerializedName("name") val name: String,
    @SerializedName("nameEng") val nameEng: String?,
    @SerializedName("address") val address: String,
    @SerializedName("zipCd") val zipCd: String,
    @SerializedName("email") val email: String,
    @SerializedName("handphone") val mobileNo: String,
    @SerializedName("comp") val compId: Int,
    @SerializedName("gender") val gender: Gender,
    @SerializedName("userNickname") var userNickname: String,
    @SerializedName("acroPushYn") val acroPushYn: Boolean,
    @SerializedName("commentPushYn") val commentPushYn: Boolean,
    @SerializedName("contentsPushYn") val contentsPushYn: Boolean,
    @SerializedName("qnaPushYn") val qnaPushYn: Boolean,
    @SerializedName("publicCompYn") var publicCompYn: Boolean,
    @SerializedName("profilePath") var profilePath: String?,
    @SerializedName("honorYn") var isHonorable: Boolean,
    @SerializedName("userLevel") val userLevel: Int?,
    @SerializedName("compnm") val compName: String,
    @SerializedName("favoritYn") val isRespected: Boolean?,
    @SerializedName("newMsgCnt") val newMsgCnt: Int,
    @SerializedName("newNotiCnt") val newNotiCnt: Int,
    @SerializedName("achievementCode") var achievementCode: String?,
    @SerializedName("achievementName") var achievementName: String?,
    var isSelf: Boolean = false
) : Parcelable {

    /**
     * The reads must match writeToParcel's order one for one. Each !! throws if a required string
     * comes back null. Gender.valueOf throws for a name the enum lacks. For userLevel and
     * isRespected, a flag of 0 means null; any other flag means the next int holds the value. For
     * example, isRespected = false is written as 1, 0, so the flag 1 is read and then 0 gives
     * false.
     */
    private constructor(source: Parcel) : this(
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString(),
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readString()!!,
        source.readInt(),
        Gender.valueOf(source.readString()!!),
        source.readString()!!,
        source.readInt() != 0,
        source.readInt() != 0,
        source.readInt() != 0,
        source.readInt() != 0,
        source.readInt() != 0,
        source.readString(),
        source.readInt() != 0,
        if (source.readInt() != 0) source.readInt() else null,
        source.readString()!!,
        if (source.readInt() != 0) source.readInt() != 0 else null,
        source.readInt(),
        source.readInt(),
        source.readString(),
        source.readString(),
        source.readInt() != 0
    )

    /**
     * Missing values get defaults here: profilePath and achievementName become "", and a null
     * userLevel becomes 1.
     */
    fun getDisplay(): MemberDisplay {
        return MemberDisplay(
            userId,
            userNickname,
            publicCompYn,
            profilePath ?: "",
            isHonorable,
            userLevel ?: 1,
            compName,
            achievementName ?: ""
        )
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Adding, removing or reordering a field here needs the same change in the private
     * constructor, or every later field is read from the wrong slot. Booleans are written as the
     * ints 1 or 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // NOTE: 순서 유의
        parcel.writeString(userId)
        parcel.writeString(loginId)
        parcel.writeString(name)
        parcel.writeString(nameEng)
        parcel.writeString(address)
        parcel.writeString(zipCd)
        parcel.writeString(email)
        parcel.writeString(mobileNo)
        parcel.writeInt(compId)
        // The gender is stored by its enum name so the constructor can restore it with valueOf.
        parcel.writeString(gender.name)
        parcel.writeString(userNickname)
        parcel.writeInt(if (acroPushYn) 1 else 0)
        parcel.writeInt(if (commentPushYn) 1 else 0)
        parcel.writeInt(if (contentsPushYn) 1 else 0)
        parcel.writeInt(if (qnaPushYn) 1 else 0)
        parcel.writeInt(if (publicCompYn) 1 else 0)
        parcel.writeString(profilePath)
        parcel.writeInt(if (isHonorable) 1 else 0)
        // A present level takes two ints, the flag 1 and then the value. A null level takes just
        // the flag 0, which tells the reader not to consume a second int.
        if (userLevel != null) {
            parcel.writeInt(1)
            parcel.writeInt(userLevel)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeString(compName)
        // This uses the same flag scheme as userLevel, so a null, true or false value takes one,
        // two or two ints.
        if (isRespected != null) {
            parcel.writeInt(1)
            parcel.writeInt(if (isRespected) 1 else 0)
        } else {
            parcel.writeInt(0)
        }
        parcel.writeInt(newMsgCnt)
        parcel.writeInt(newNotiCnt)
        parcel.writeString(achievementCode)
        parcel.writeString(achievementName)
        parcel.writeInt(if (isSelf) 1 else 0)
    }

    /**
     * Each new Member comes from the private constructor. newArray returns an array of nulls for
     * Android to fill.
     */
    class Creator : Parcelable.Creator<Member> {
        override fun createFromParcel(source: Parcel): Member {
            return Member(source)
        }

        override fun newArray(size: Int): Array<Member?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Member> = Creator()
    }
}
