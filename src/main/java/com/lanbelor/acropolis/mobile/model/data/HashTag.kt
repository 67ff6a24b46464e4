/*
 * Models a hashtag that Gson fills from JSON through the SerializedName keys and that passes
 * between Android components as a Parcelable. writeToParcel and CREATOR must keep the same
 * seven-field order, since fields are read back by position.
 */
package com.lanbelor.acropolis.mobile.model.data

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * Only tagName is required; every other field defaults to null, so a tag can be built from its
 * name alone.
 */
data class HashTag(
    @field:SerializedName("tagId")
    val tagId:String? = null,
    @field:SerializedName("tagName")
    val tagName:String,
    @field:SerializedName("compCd")
    val companyCode:String? = null,
    @field:SerializedName("inuserid")
    val inUserId:String? = null,
    @field:SerializedName("indate")
    val inDate:String? = null,
    @field:SerializedName("ldate")
    val lDate:String? = null,
    @field:SerializedName("useYn")
    val useYn:String? = null
):Parcelable{
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(tagId)
            writeString(tagName)
            writeString(companyCode)
            writeString(inUserId)
            writeString(inDate)
            writeString(lDate)
            writeString(useYn)
        }
    }

    companion object{
        @JvmField
        val CREATOR: Parcelable.Creator<HashTag> = object : Parcelable.Creator<HashTag> {
            // Only tagName is read with !!, matching its non-null type; a null there throws.
            override fun createFromParcel(source: Parcel) = HashTag(
                source.readString(),
                source.readString()!!,
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString(),
                source.readString()
            )
            override fun newArray(size: Int): Array<HashTag?> {
                return arrayOfNulls(size)
            }
        }
    }
}
