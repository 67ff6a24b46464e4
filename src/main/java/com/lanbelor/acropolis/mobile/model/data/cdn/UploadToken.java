/*
 * Models a JSON object whose "uploadInfo" holds an "uploadUrl", a "token" and an "errorInfo"
 * carrying an errorCode. Both the outer wrapper and the nested UploadInfo are immutable and reject
 * null in their constructors. An instance built through these constructors therefore never yields
 * null from getUploadInfo().getErrorInfo().
 */
package com.lanbelor.acropolis.mobile.model.data.cdn;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class UploadToken {

    @SerializedName("uploadInfo")
    private final UploadInfo uploadInfo;

    /**
     * Groups the upload address, its token and the error details returned with them.
     */
    public static final class UploadInfo {

        @SerializedName("uploadUrl")
        private final String uploadUrl;

        @SerializedName("token")
        private final String token;

        @SerializedName("errorInfo")
        private final ErrorInfo errorInfo;

        /**
         * There is no default constructor, so every value must be supplied.
         */
        public UploadInfo(String uploadUrl, String token, ErrorInfo errorInfo) {
            Intrinsics.checkNotNullParameter(uploadUrl, "uploadUrl");
            Intrinsics.checkNotNullParameter(token, "token");
            Intrinsics.checkNotNullParameter(errorInfo, "errorInfo");
            this.uploadUrl = uploadUrl;
            this.token = token;
            this.errorInfo = errorInfo;
        }

        public final ErrorInfo getErrorInfo() {
            return this.errorInfo;
        }

        public final String getToken() {
            return this.token;
        }

        public final String getUploadUrl() {
            return this.uploadUrl;
        }
    }

    public UploadToken(UploadInfo uploadInfo) {
        Intrinsics.checkNotNullParameter(uploadInfo, "uploadInfo");
        this.uploadInfo = uploadInfo;
    }

    public final UploadInfo getUploadInfo() {
        return this.uploadInfo;
    }
}
