/*
 * Gson maps five integer point counters from JSON; key favoritPoint binds to property
 * favoritePoint, so that JSON spelling must stay as is.
 */
package com.lanbelor.acropolis.mobile.model.data

import com.google.gson.annotations.SerializedName

data class MemberPoint(
    @SerializedName("viewPoint") val viewPoint: Int,
    @SerializedName("favoritPoint") val favoritePoint: Int,
    @SerializedName("appraisalPoint") val appraisalPoint: Int,
    @SerializedName("writeContentPoint") val writeContentPoint: Int,
    @SerializedName("writeCommentPoint") val writeCommentPoint: Int
)
