/*
 * Gates encoded-file responses before EncodedFilesPostProcessor runs. An error code of exactly
 * "None" passes the value on, and any other code fails the Single with the AppError created for
 * it.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.error.AppError;
import com.lanbelor.acropolis.mobile.model.data.cdn.VideoEncodedFile;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

internal object VideoEncodedFileCheck :
        Function<VideoEncodedFile, SingleSource<out VideoEncodedFile>> {
    override fun apply(it: VideoEncodedFile): SingleSource<out VideoEncodedFile> {
        val err = it.encodingFiles.errorInfo.errorCode

        return if (err == "None") {
            Single.just(it)
        } else {
            Single.error(AppError.factory.create(err))
        }
    }
}
