/*
 * True for each file whose status is anything but exactly "SERVICE", so removeAll with it keeps
 * only those entries.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.cdn.VideoEncodedFile;

internal object NonServiceFileFilter: (VideoEncodedFile.FileList) -> Boolean {
    override fun invoke(file: VideoEncodedFile.FileList) = file.status != "SERVICE"
}
