/*
 * Describes a notice entry parsed from server JSON, and lets it and a lighter popup reference pass
 * between Android components as Parcelables. The secondary constructors read fields back by
 * position, so they must follow the exact order their writeToParcel methods write them. Each
 * CREATOR routes createFromParcel to that constructor. DetailResult wraps a single notice found
 * under the noticeDetail key of a detail response.
 */
package com.lanbelor.acropolis.mobile.model.data

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.util.Date

data class Notice(

    @SerializedName("contentId") val noticeId: String,
    @SerializedName("adtitle") val title: String,
    @SerializedName("contentBody") var content: String?,
    @SerializedName("viewCnt") var viewCount: Int,
    @SerializedName("indate") val date: Date,
    @SerializedName("ldate") val ldate: Date,
    @SerializedName("rownum") val rownum: Int,

    val detailUrl: String?,
) : Parcelable {
    /**
     * The non-null assertions on id, title and both dates throw if the parcel holds null in those
     * slots, while content and detailUrl may stay null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString(),
        parcel.readInt(),
        parcel.readSerializable()!! as Date,
        parcel.readSerializable()!! as Date,
        parcel.readInt(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(noticeId)
        parcel.writeString(title)
        parcel.writeString(content)
        parcel.writeInt(viewCount)
        // Dates go in as Serializable objects and are cast back to Date when read.
        parcel.writeSerializable(date)
        parcel.writeSerializable(ldate)
        parcel.writeInt(rownum)
        parcel.writeString(detailUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this static CREATOR field when it rebuilds a Notice from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<Notice> {
        override fun createFromParcel(parcel: Parcel): Notice {
            return Notice(parcel)
        }

        override fun newArray(size: Int): Array<Notice?> {
            return arrayOfNulls(size)
        }
    }

    data class DetailResult(
        @SerializedName("noticeDetail") val item: Notice
    )

    data class Popup(
        @SerializedName("contentId") val contentId: String,
        var detailWebUrl: String
    ) : Parcelable {
        /**
         * Both strings are asserted non-null to match their non-null properties, and they are read
         * in the order writeToParcel writes them.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(contentId)
            parcel.writeString(detailWebUrl)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<Popup> {
            override fun createFromParcel(parcel: Parcel): Popup {
                return Popup(parcel)
            }

            override fun newArray(size: Int): Array<Popup?> {
                return arrayOfNulls(size)
            }
        }
    }

}
