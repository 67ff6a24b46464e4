/*
 * Parcelable bundle of a content item's writer nickname, date text, view and favorite counts,
 * optional member display and bottom margin.
 */
package com.lanbelor.acropolis.mobile.model.data

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class AcroContentDisplay(
    val writerNickName: String?,
    val dateText: String,
    val viewCountText: Int,
    val favoriteCountText: Int,
    val memberDisplay: MemberDisplay? = null,
    val marginBottom: Int = 0
) : Parcelable
