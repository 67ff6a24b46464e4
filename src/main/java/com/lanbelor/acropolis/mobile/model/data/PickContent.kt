/*
 * Parcelable record of a picked content item, so it can be written into an Android Parcel and
 * rebuilt. writeToParcel writes the seven fields in declaration order, the Parcel constructor
 * reads them back in that same order, and CREATOR calls that constructor.
 */
package com.lanbelor.acropolis.mobile.model.data

import android.os.Parcel
import android.os.Parcelable

data class PickContent(val title: String,
                       val classNameResId: Int,
                       val contentId: String,
                       val thumbnailPath: String,
                       val display: AcroContentDisplay?,
                       val keywords: List<String>?,
                       val hashTags: List<String>?): Parcelable {
    /**
     * Reads must follow writeToParcel's order exactly. Each !! throws if a string slot holds null,
     * while display, keywords and hashTags may come back null.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readInt(),
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readParcelable(AcroContentDisplay::class.java.classLoader),
            parcel.createStringArrayList(),
            parcel.createStringArrayList())

    /**
     * Any added, removed or reordered write needs the same change in the Parcel constructor, or
     * later fields are read from the wrong slots.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeInt(classNameResId)
        parcel.writeString(contentId)
        parcel.writeString(thumbnailPath)
        parcel.writeParcelable(display, flags)
        parcel.writeStringList(keywords)
        parcel.writeStringList(hashTags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PickContent> {
        override fun createFromParcel(parcel: Parcel): PickContent {
            return PickContent(parcel)
        }

        /**
         * The array slots start as null.
         */
        override fun newArray(size: Int): Array<PickContent?> {
            return arrayOfNulls(size)
        }
    }
}
