/*
 * Claim only namespaces Request, a Gson body carrying class type, content type, content id, target
 * user id and notes.
 */
package com.lanbelor.acropolis.mobile.model.data

import com.google.gson.annotations.SerializedName

interface Claim {
    /**
     * contentId is sent under the JSON key brdId, and targetUserId under targetUserid.
     */
    data class Request(
        @SerializedName(value = "classType")
        val classType: AcroContent.ClassType,
        @SerializedName(value = "contentType")
        val contentType: ContentType,
        @SerializedName(value = "brdId")
        val contentId: String,
        @SerializedName(value = "targetUserid")
        val targetUserId: String,
        @SerializedName(value = "claimNotes")
        val claimNotes: String
    )
}
