/*
 * Used with flatMap on an upload result. An error code of exactly "None" lets the result through
 * unchanged, and any other code turns the Single into the AppError created for that code.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.error.AppError;
import com.lanbelor.acropolis.mobile.model.data.cdn.UploadVideoFile;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

internal object UploadVideoFileCheck : Function<UploadVideoFile, SingleSource<out UploadVideoFile>> {
    override fun apply(it: UploadVideoFile): SingleSource<out UploadVideoFile> {
        val errCode = it.uploadInfo.errorInfo.errorCode

        return if (errCode == "None") {
            Single.just(it)
        } else {
            Single.error(AppError.factory.create(errCode))
        }
    }
}
