package com.lanbelor.acropolis.mobile.model.data

import c.b.c.x.c_2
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
            @c_2("classType") val classType: AcroContent.ClassType,
            @c_2("contentType") val contentType: ContentType,
            @c_2("contentId") val contentId: String,
            @c_2("commentId") val commentId: String,
            @c_2("refId") val refId: String?,
            @c_2("boxId") val boxId: String? = "",
            @c_2("comment") val comment: String?,
            @c_2("fileType") val fileType: String?,
            @c_2("indate") val indate: Date?,
            @c_2("ldate") val ldate: Date?,
            @c_2("filePath") val photoPath: String?
    ) {
        fun isImageType(): Boolean {
            // Case-insensitive exact match, so "IMAGE" counts but "image/png" does not; a null
            // fileType yields false.
            return fileType?.compareTo("image", true) == 0
        }
    }
}
