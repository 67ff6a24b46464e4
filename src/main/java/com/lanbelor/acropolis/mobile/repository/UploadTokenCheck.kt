/*
 * Used with flatMap to pass an upload token on unchanged when its error code is exactly "None".
 * Any other code fails the stream with the AppError the factory builds from it.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.error.AppError;
import com.lanbelor.acropolis.mobile.model.data.cdn.UploadToken;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

internal object UploadTokenCheck : Function<UploadToken, SingleSource<out UploadToken>> {
    override fun apply(it: UploadToken): SingleSource<out UploadToken> {
        val errCode = it.uploadInfo.errorInfo.errorCode

        return if (errCode == "None") {
            Single.just(it)
        } else {
            Single.error(AppError.factory.create(errCode))
        }
    }
}
