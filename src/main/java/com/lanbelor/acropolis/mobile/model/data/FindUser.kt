/*
 * Holds data for looking up a user: a Request built from a type plus optional method and
 * certification fields, and a FindUser result carrying login id, user id and certification values.
 * FindUser and Request pass between Android components as Parcelables. Each writes its fields in
 * one fixed order that its CREATOR reads back in the same order. The other nested classes are Gson
 * targets for server JSON.
 */
package com.lanbelor.acropolis.mobile.model.data

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

data class FindUser(
    val loginId: String,
    val userId: String,
    val certSeq:String,
    val certNum:String
) : Parcelable {

    /**
     * Only type is required; newMethodChoose sets just that and leaves the other five fields null.
     * The companion constants supply values for type and method, but the constructor accepts any
     * string.
     */
    data class Request(
        val type: String,
        val method: String? = null,
        val name: String? = null,
        val methodNo: String? = null,
        val certSeq: String? = null,
        val certNum: String? = null
    ) : Parcelable {
        companion object {
            const val TYPE_ID = "id"
            const val TYPE_PASSWORD = "password"
            const val METHOD_SMS = "sms"
            const val METHOD_EMAIL = "email"

            fun newMethodChoose(type: String) = Request(type)

            @JvmField
            val CREATOR: Parcelable.Creator<Request> = object : Parcelable.Creator<Request> {
                // Reads follow the writeToParcel order; only type is forced non-null with !!, so a
                // parcel whose first string is null throws.
                override fun createFromParcel(source: Parcel) = Request(
                    source.readString()!!,
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString(),
                    source.readString()
                )

                override fun newArray(size: Int): Array<Request?> {
                    return arrayOfNulls(size)
                }
            }
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            with(dest) {
                writeString(type)
                writeString(method)
                writeString(name)
                writeString(methodNo)
                writeString(certSeq)
                writeString(certNum)
            }
        }
    }

    override fun describeContents(): Int = 0

    /**
     * Must stay in the same order as createFromParcel below; swapping two writes would silently
     * swap those fields on read.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(loginId)
            writeString(userId)
            writeString(certSeq)
            writeString(certNum)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FindUser> = object : Parcelable.Creator<FindUser> {
            // All four reads use !!, so a null string in the parcel throws instead of producing a
            // FindUser.
            override fun createFromParcel(source: Parcel) = FindUser(
                source.readString()!!,
                source.readString()!!,
                source.readString()!!,
                source.readString()!!
            )

            override fun newArray(size: Int): Array<FindUser?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class AuthNumber(
        @field:SerializedName("certSeq")
        val certSeq:String
    )

    data class AuthNumberConfirmResult(
        @field:SerializedName("memberInfo")
        val memberInfo:Member
    )

    /**
     * The JSON key for userId is lowercase userid, while loginId keeps its camel case.
     */
    data class Member(
        @field:SerializedName("userid")
        val userId: String,
        @field:SerializedName("loginId")
        val loginId: String
    )
}
