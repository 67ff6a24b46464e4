/*
 * Holds what a member's own page shows, as Gson-mapped fields: profile info, respects given and
 * received, comments, and four lists of content. Only the comments list may be null. The nested
 * Comment maps each JSON key onto a field and can tell whether its attachment is an image.
 */
package com.lanbelor.acropolis.mobile.model.data

import com.google.gson.annotations.SerializedName
import java.util.Date

data class MyPage(
        var memberInfo: MemberInfo,
        var respects: List<RespectUser>,
        var respectsForMe: List<RespectUser>,
        var comments: List<Comment>?,
        var authorings: List<AcroContent>,
        var watchings: List<AcroContent>,
        var bookmarks: List<AcroContent>,
        var talks: List<AcroContent>
) {
    data class Comment(
            @SerializedName("classType") val classType: AcroContent.ClassType,
            @SerializedName("contentType") val contentType: ContentType,
            @SerializedName("contentId") val contentId: String,
            @SerializedName("commentId") val commentId: String,
            @SerializedName("refId") val refId: String?,
            @SerializedName("boxId") val boxId: String? = "",
            @SerializedName("comment") val comment: String?,
            @SerializedName("fileType") val fileType: String?,
            @SerializedName("indate") val indate: Date?,
            @SerializedName("ldate") val ldate: Date?,
            @SerializedName("filePath") val photoPath: String?
    ) {
        fun isImageType(): Boolean {
            // A null fileType yields null, which never equals 0, so this returns false; the match
            // ignores case, so "IMAGE" also counts.
            return fileType?.compareTo("image", true) == 0
        }
    }
}
