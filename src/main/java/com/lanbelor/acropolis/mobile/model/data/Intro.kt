/*
 * Gson target for an intro response: the intro object's image path plus an optional acroenc
 * string.
 */
package com.lanbelor.acropolis.mobile.model.data

import com.google.gson.annotations.SerializedName

data class Intro(
    @field:SerializedName("intro")
    val result:Result,
    @field:SerializedName("acroenc")
    val acroenc:String?
) {
    data class Result(
        @field:SerializedName("introImagePath")
        val introImagePath:String
    )
}
