/*
 * Models a JSON reply nested as uploadInfo, which holds an uploadDetail with "duration" and
 * "access_key" alongside an errorInfo. Callers reach the data by calling getUploadInfo, then
 * getUploadDetail or getErrorInfo. Every level is immutable, and its constructor rejects null
 * references.
 */
package com.lanbelor.acropolis.mobile.model.data.cdn;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class UploadVideoFile {

    @SerializedName("uploadInfo")
    private final UploadInfo uploadInfo;

    public static final class UploadInfo {

        @SerializedName("uploadDetail")
        private final UploadDetail uploadDetail;

        @SerializedName("errorInfo")
        private final ErrorInfo errorInfo;

        public UploadInfo(UploadDetail uploadDetail, ErrorInfo errorInfo) {
            Intrinsics.checkNotNullParameter(uploadDetail, "uploadDetail");
            Intrinsics.checkNotNullParameter(errorInfo, "errorInfo");
            this.uploadDetail = uploadDetail;
            this.errorInfo = errorInfo;
        }

        public final ErrorInfo getErrorInfo() {
            return this.errorInfo;
        }

        public final UploadDetail getUploadDetail() {
            return this.uploadDetail;
        }
    }

    /**
     * accessKey maps to the snake_case JSON key "access_key". Renaming the Java field leaves the
     * mapping intact, while changing the annotation string changes which key is read.
     */
    public static final class UploadDetail {

        @SerializedName("duration")
        private final int duration;

        @SerializedName("access_key")
        private final String accessKey;

        /**
         * duration is an int with no range check; only accessKey is tested for null.
         */
        public UploadDetail(int duration, String accessKey) {
            Intrinsics.checkNotNullParameter(accessKey, "accessKey");
            this.duration = duration;
            this.accessKey = accessKey;
        }

        public final String getAccessKey() {
            return this.accessKey;
        }

        public final int getDuration() {
            return this.duration;
        }
    }

    public UploadVideoFile(UploadInfo uploadInfo) {
        Intrinsics.checkNotNullParameter(uploadInfo, "uploadInfo");
        this.uploadInfo = uploadInfo;
    }

    public final UploadInfo getUploadInfo() {
        return this.uploadInfo;
    }
}
