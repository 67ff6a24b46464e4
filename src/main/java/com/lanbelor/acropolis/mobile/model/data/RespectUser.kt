/*
 * Holds a user record that Gson fills from the annotated JSON keys, and that Android passes
 * between components as a Parcelable. The parcel constructor and writeToParcel must handle the
 * twelve fields in one matching order. targetMember derives a display object from those same
 * fields on demand.
 */
package com.lanbelor.acropolis.mobile.model.data

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class RespectUser(
    @SerializedName("userNickname") val userNickName: String?,
    @SerializedName("userid") val ownerUserId: String,
    @SerializedName("favoritUserid") val favoriteUserId: String?,
    @SerializedName("profilePath") val profilePhotoPath: String?,
    @SerializedName("honorYn") var isHonorable: Boolean,
    @SerializedName("publicCompYn") val isPublicCompany: Boolean,
    @SerializedName("compnm") val compName: String?,
    @SerializedName("favoritYn") var isRespected: Boolean,
    @SerializedName("userLevel") val userLevel: Int,
    @SerializedName("achievementCode") val achievementCode: String?,
    @SerializedName("achievementName") val achievementName: String?,
    var targetUserId: String
) : Parcelable {

    @Suppress("unused")
    data class RespectYn(
        @SerializedName("favoritYn") var isRespected : Boolean
    )

    /**
     * Reads values in the exact order writeToParcel writes them. Booleans come back from ints,
     * with any nonzero value meaning true. The !! on the second and last strings throws if either
     * was written as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readInt() != 0,
        parcel.readString(),
        parcel.readInt() != 0,
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()!!
    )

    /**
     * Cache for targetMember; it stays null until the first read.
     */
    private var targetMemberHolder : MemberDisplay? = null
    val targetMember : MemberDisplay
        get() {
            // The object is built only once, so later changes to isHonorable or targetUserId do
            // not show in it. A null nickname, profile path, company name or achievement name
            // becomes an empty string.
            if (targetMemberHolder == null) {
                targetMemberHolder =
                    MemberDisplay(
                        userId = targetUserId,
                        nickname = userNickName ?: "",
                        publicCompYn = isPublicCompany,
                        profilePath = profilePhotoPath ?: "",
                        isHonorable = isHonorable,
                        userLevel = userLevel,
                        compName = compName ?: "",
                        achievementName = achievementName ?: ""
                    )
            }
            return targetMemberHolder!!
        }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(userNickName)
        parcel.writeString(ownerUserId)
        parcel.writeString(favoriteUserId)
        parcel.writeString(profilePhotoPath)
        // Booleans are written as 1 or 0 because the constructor reads them back with readInt.
        parcel.writeInt(if (isHonorable) 1 else 0)
        parcel.writeInt(if (isPublicCompany) 1 else 0)
        parcel.writeString(compName)
        parcel.writeInt(if (isRespected) 1 else 0)
        parcel.writeInt(userLevel)
        parcel.writeString(achievementCode)
        parcel.writeString(achievementName)
        parcel.writeString(targetUserId)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this CREATOR to rebuild instances from a parcel and to allocate arrays of
     * them.
     */
    companion object CREATOR : Parcelable.Creator<RespectUser> {
        override fun createFromParcel(parcel: Parcel): RespectUser {
            return RespectUser(parcel)
        }

        override fun newArray(size: Int): Array<RespectUser?> {
            return arrayOfNulls(size)
        }
    }
}
