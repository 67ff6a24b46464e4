/*
 * Gson model of a CDN response listing the encoded files of a video: EncodingFiles holds the file
 * list and an error block, and each FileList entry carries its access key, name and status, plus
 * mutable playback URL, label and quality fields.
 */
package com.lanbelor.acropolis.mobile.model.data.cdn

import com.google.gson.annotations.SerializedName

data class VideoEncodedFile(
    @SerializedName("encodingFiles")
    val encodingFiles: EncodingFiles
) {
    data class FileList(
        @SerializedName("access_key")
        val accessKey: String,
        @SerializedName("name")
        val name: String,
        @SerializedName("status")
        val status: String,
        var videoUrl: String,
        var displayName: String,
        var quality: Int
    ) {
        companion object {
            /**
             * Constant compared against FileList.status to pick out a file in the SERVICE state.
             */
            const val STATUS_SERVICE = "SERVICE"
        }
    }

    data class EncodingFiles(
        @SerializedName("fileList")
        val fileList: MutableList<FileList> = mutableListOf(),
        @SerializedName("errorInfo")
        val errorInfo: ErrorInfo
    )
}
