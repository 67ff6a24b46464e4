/*
 * Used with flatMap on video detail responses. When the error code is exactly "None" the value
 * passes on unchanged; otherwise the Single fails with the AppError the factory creates for that
 * code.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.error.AppError;
import com.lanbelor.acropolis.mobile.model.data.cdn.VideoDetail;

import io.reactivex.Single;
import io.reactivex.SingleSource;
import io.reactivex.functions.Function;

internal object VideoDetailCheck : Function<VideoDetail, SingleSource<out VideoDetail>> {
    override fun apply(it: VideoDetail): SingleSource<out VideoDetail> {
        val err = it.detail.errorInfo.errorCode

        return if (err == "None") {
            Single.just(it)
        } else {
            Single.error(AppError.factory.create(err))
        }
    }
}
