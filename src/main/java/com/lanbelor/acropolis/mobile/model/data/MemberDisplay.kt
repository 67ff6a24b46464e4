/*
 * Holds the fields needed to show a member and flattens them into an Android Parcel so the object
 * can travel between components. writeToParcel and Creator.createFromParcel must use the same
 * field order and types, or every later field is read wrongly. Booleans are stored as ints, 1 or
 * 0, and the nullable isRespected is stored as a presence flag followed by its value.
 */
package com.lanbelor.acropolis.mobile.model.data

import android.os.Parcel
import android.os.Parcelable

data class MemberDisplay(val userId: String,                // 회원 ID.
                           val nickname: String,            // 닉네임.
                           val publicCompYn: Boolean,       // 회사명 비공개 여부.
                           val profilePath: String,         // 프로필 사진 URL.
                           val isHonorable: Boolean,        // 명예의 전당 여부.
                           val userLevel: Int,              // 회원 등급.
                           val compName: String,            // 회사명.
                           val achievementName: String,     // 업적명.
                           var isRespected: Boolean? = null) : Parcelable {

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MemberDisplay> = Creator()
    }

    class Creator : Parcelable.Creator<MemberDisplay> {
        /**
         * Each `!!` throws if a string slot reads back null. For the last field, reading 1 then 0
         * gives false, while reading 0 gives null and consumes no value int.
         */
        override fun createFromParcel(p: Parcel) : MemberDisplay =
            MemberDisplay(p.readString()!!,
                p.readString()!!,
                p.readInt() != 0,
                p.readString()!!,
                p.readInt() != 0,
                p.readInt(),
                p.readString()!!,
                p.readString()!!,
                if (p.readInt() != 0) p.readInt() != 0 else null)

        override fun newArray(size: Int): Array<MemberDisplay?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(p: Parcel, flags: Int) {
        p.writeString(userId)
        p.writeString(nickname)
        p.writeInt(if (publicCompYn) 1 else 0)
        p.writeString(profilePath)
        p.writeInt(if (isHonorable) 1 else 0)
        p.writeInt(userLevel)
        p.writeString(compName)
        p.writeString(achievementName)
        // null 여부 플래그를 먼저 쓰고, 값이 있을 때만 값을 쓴다.
        val respected = isRespected
        // Only the local copy can be smart-cast to non-null, because isRespected is a var.
        if (respected != null) {
            p.writeInt(1)
            p.writeInt(if (respected) 1 else 0)
        } else {
            p.writeInt(0)
        }
    }
}
