/*
 * Cleans up an encoded-file response in place. It drops entries that NonServiceFileFilter rejects,
 * then fills each remaining entry's video URL, display name and numeric quality, and finally
 * orders the list with EncodedQualityComparator. It runs as a success side effect, so subscribers
 * get this same mutated object.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.cdn.VideoEncodedFile;
import com.lanbelor.acropolis.mobile.util.FormatUtils;

import java.util.Locale;

import io.reactivex.functions.Consumer;

internal object EncodedFilesPostProcessor : Consumer<VideoEncodedFile> {
    override fun accept(it: VideoEncodedFile) {
        val fileList = it.encodingFiles.fileList
        // The whole match (group 0) becomes the display name, so "clip_1080P" gives "1080P". A
        // name with no digits followed by P keeps its full name.
        val matchType = "(\\d+)[pP]".toRegex()

        // non service 제거, 정렬
        fileList.removeAll(NonServiceFileFilter)

        fileList.forEach { fileItem ->
            fileItem.videoUrl = String.format(
                    Locale.US, "http://api.wecandeo.com/video?k=%s", fileItem.accessKey
            )
            fileItem.displayName =
                    matchType.find(fileItem.name)?.groupValues?.firstOrNull() ?: fileItem.name
            // If FormatUtils yields null or a non-integer, quality falls back to 0, so that file
            // sorts first.
            fileItem.quality =
                    FormatUtils.INSTANCE.extractDigits(fileItem.displayName)?.toIntOrNull() ?: 0
        }
        // Sorted once each file's quality is read from its name (before, all read 0).
        if (fileList.size > 1) {
            fileList.sortWith(EncodedQualityComparator())
        }
    }
}
