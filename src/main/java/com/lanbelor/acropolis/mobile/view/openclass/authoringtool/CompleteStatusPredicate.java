/*
 * Predicate with the same Complete check, used as the filter after polling so that only the
 * complete status goes downstream and incomplete statuses are dropped.
 */
package com.lanbelor.acropolis.mobile.view.openclass.authoringtool;

import com.lanbelor.acropolis.mobile.model.data.cdn.UploadVideoStatus;

final class CompleteStatusPredicate<T> implements io.reactivex.functions.Predicate<UploadVideoStatus> {
    public static final CompleteStatusPredicate INSTANCE = new CompleteStatusPredicate();

    CompleteStatusPredicate() {
    }

    @Override
    public final boolean test(UploadVideoStatus uploadVideoStatus) {
        return uploadVideoStatus.getStatus() == UploadVideoStatus.Status.Complete;
    }
}
