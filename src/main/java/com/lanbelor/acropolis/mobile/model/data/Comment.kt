/*
 * Models a comment read from JSON, presumably by Gson given the `@SerializedName` keys, along with
 * its attached files (`Resource`) and an editable, parcelable draft (`Edit`). `edit()` copies a
 * comment into an `Edit`, using the file type to decide whether `imagePath` is treated as an image
 * thumbnail or a file attachment. URIs for files and attachments are built the same way: a path
 * starting with "/" is prefixed with the base URL from the `acropolis.portal.url` system property
 * (or its default), and any other path is parsed as given.
 */
package com.lanbelor.acropolis.mobile.model.data

import android.net.Uri
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import kotlinx.android.parcel.Parcelize
import java.util.Date

open class Comment (
    @SerializedName("commentId") var commentId: String = "",
    @SerializedName("comment") var comment: String = "",
    @SerializedName("userid") val userId: String = "",
    @SerializedName("userNickname") val userNickName: String = "",
    @SerializedName("userLevel") val userLevel: Int = 1,
    @SerializedName("compnm") val company: String = "",
    @SerializedName("publicCompYn") val isPublicCompany: Boolean = false,
    @SerializedName("achievementName") val achievementName: String? = "",
    @SerializedName("indate") var createDate: Date = Date(),
    @SerializedName("goodCnt") var goodCount: Int = 0,
    @SerializedName("appraisalYn") var isGood: Boolean = false,
    @SerializedName("useYn") var isUse: Boolean = true,
    @SerializedName("filePath") var imagePath: String? = null,
    @SerializedName("fileType") var fileType: String? = null,
    @SerializedName("imgWidth") var imageWidth: Int = 0,
    @SerializedName("imgHeight") var imageHeight: Int = 0,
    @SerializedName("refId") var refId: String? = "",
    @SerializedName("boxId") var boxId: String? = "",
    @SerializedName("pCommentId") var pCommentId: String? = "",
    @SerializedName("resource") var resource: List<Resource>? = null,
    @SerializedName("contentType") var contentType: ContentType = ContentType.COMMENT,
    var isSelf: Boolean = false
) {
    /**
     * One file attached to a comment. The image width and height are nullable because the JSON may
     * omit them.
     */
    data class Resource(
        @SerializedName("fileId") val fileId: String,
        @SerializedName("filePath") val filePath: String?,
        @SerializedName("fileName") val fileName: String?,
        @SerializedName("fileType") val fileType: String?,
        @SerializedName("showThumbnailFile") val showThumbnailFile: String?,
        @SerializedName("showImageFile") val showImageFile: String?,
        @SerializedName("imgWidth") val imgWidth: Int?,
        @SerializedName("imgHeight") val imgHeight: Int?,
    ) {
        /**
         * Always targets the server's download endpoint by `fileId`, whatever `filePath` holds.
         * The id is inserted into the query without encoding.
         */
        fun getDownloadUri(): Uri = Uri.parse(System.getProperty("acropolis.portal.url", "https://portal.example") + "/mb/v1/common/fileDownload?fileId=${fileId}")
        fun getFileUri(): Uri? = this.filePath?.let { path -> Uri.parse(if (path.startsWith("/")) System.getProperty("acropolis.portal.url", "https://portal.example") + path else path) }

        // An empty file type counts as an image
        fun isImageType(): Boolean = this.fileType.isNullOrEmpty() || this.fileType.compareTo("image", true) == 0
    }

    // An empty file type counts as an image
    fun isImageType() = fileType.isNullOrEmpty() || fileType!!.compareTo("image", true) == 0

    /**
     * `contentId`, `boxId`, `pUserId` and `pCommentId` are not copied, so they keep the `Edit`
     * defaults.
     */
    fun edit(): Edit {
        // A null or empty file type takes this branch, so `imagePath` becomes the thumbnail.
        if (isImageType()) {
            return Edit(
                commentId = commentId,
                comment = comment,
                thumbnail = imagePath,
                contentType = contentType)
        }

        // Otherwise `imagePath` is the attachment, named after the first resource. The name is
        // null when `resource` is null or empty.
        return Edit(
            commentId = commentId,
            comment = comment,
            fileName = resource?.getOrNull(0)?.fileName,
            attachmentFile = imagePath,
            contentType = contentType)
    }

    @Parcelize
    data class Edit (
        val contentId: String = "",
        val commentId: String = "",
        var comment: String = "",
        var thumbnail: String? = null,
        var isThumbnailChanged: Boolean = false,
        var isImageDeleted: Boolean = false,
        var fileName: String? = null,
        var attachmentFile: String? = null,
        var isAttachmentChanged: Boolean = false,
        var isAttachmentDeleted: Boolean = false,
        var contentType: ContentType = ContentType.COMMENT,
        var boxId: String? = null,
        var pUserId: String? = "",
        var pCommentId: String? = ""
    ) : Parcelable{
        /**
         * Recomputed on every read, using the same prefixing rule as `getFileUri`. It returns null
         * when no attachment is set.
         */
        val attachmentFileUri: Uri?
            get() {
                this.attachmentFile?.let { path->
                    return Uri.parse(if (path.startsWith("/")) System.getProperty("acropolis.portal.url", "https://portal.example") + path else path)
                }

                return null
            }
    }
}
