/*
 * Predicate that passes an upload status only when it reports Complete; the upload polling chain
 * uses it with takeUntil to stop polling after the first complete status.
 */
package com.lanbelor.acropolis.mobile.view.openclass.authoringtool;

import com.lanbelor.acropolis.mobile.model.data.cdn.UploadVideoStatus;

final class CompleteStatusFilter<T> implements io.reactivex.functions.Predicate<UploadVideoStatus> {
    public static final CompleteStatusFilter INSTANCE = new CompleteStatusFilter();

    CompleteStatusFilter() {
    }

    @Override
    public final boolean test(UploadVideoStatus uploadVideoStatus) {
        return uploadVideoStatus.getStatus() == UploadVideoStatus.Status.Complete;
    }
}
