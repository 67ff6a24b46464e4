/*
 * Describes a decoded token payload for Gson: Payload carries the exp, sub and member claims, and
 * Member holds the user fields nested under the member key.
 */
package com.lanbelor.acropolis.mobile.model.data

import com.google.gson.annotations.SerializedName
import java.util.Date

interface Jwt {

    data class Payload(
        @SerializedName("exp")
        val exp: Date,
        @SerializedName("sub")
        val sub: String,
        @SerializedName("member")
        val member: Member
    )

    /**
     * Gson can leave these non-null fields null when a key is absent.
     */
    data class Member(
        @SerializedName("userid")
        val userId: String,
        @SerializedName("loginId")
        val loginId: String,
        @SerializedName("name")
        val name: String,
        @SerializedName("nameEng")
        val nameEng: String,
        @SerializedName("email")
        val email: String,
        @SerializedName("gender")
        val gender: String,
        @SerializedName("comp")
        val comp: String
    )

}
