package com.lanbelor.acropolis.mobile.view.openclass.authoringtool;

import com.lanbelor.acropolis.mobile.model.data.cdn.UploadVideoStatus;

/**
 * Same test as CompleteStatusFilter: true only for Complete, false for any other or null status.
 */
final class CompleteStatusPredicate<T> implements d.a.v.k_2<UploadVideoStatus> {
    public static final CompleteStatusPredicate INSTANCE = new CompleteStatusPredicate();

    CompleteStatusPredicate() {
    }

    @Override
    public final boolean d(UploadVideoStatus uploadVideoStatus) {
        return uploadVideoStatus.getStatus() == UploadVideoStatus.Status.Complete;
    }
}
