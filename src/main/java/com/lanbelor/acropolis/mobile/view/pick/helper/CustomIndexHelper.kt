package com.lanbelor.acropolis.mobile.view.pick.helper

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Where a page of a looping pager stands: its pager position, the real item it shows, and whether
 * it is one of the two extra end pages (firstPage, lastPage) or the real page next to them.
 */
@Parcelize
data class CustomIndexHelper(
    val headExtraPage: Boolean,
    val tailExtraPage: Boolean,
    val realPosition: Int,
    val position: Int,
    val lastPage: Boolean,
    val firstPage: Boolean
) : Parcelable
