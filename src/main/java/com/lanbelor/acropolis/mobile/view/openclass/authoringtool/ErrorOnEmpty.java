/*
 * Source that emits no items and at once signals an error built by AppError's factory; it is the
 * fallback when status polling ends without any Complete status.
 */
package com.lanbelor.acropolis.mobile.view.openclass.authoringtool;

import com.lanbelor.acropolis.mobile.error.AppError;
import com.lanbelor.acropolis.mobile.model.data.cdn.UploadVideoStatus;

final class ErrorOnEmpty<T> implements io.reactivex.ObservableSource<UploadVideoStatus> {
    public static final ErrorOnEmpty INSTANCE = new ErrorOnEmpty();

    ErrorOnEmpty() {
    }

    @Override
    public final void subscribe(io.reactivex.Observer<? super UploadVideoStatus> observer) {
        observer.onError(AppError.factory.ofMessage());
    }
}
