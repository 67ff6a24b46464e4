/*
 * Models a JSON reply nested as videoDetail, which holds a videoInfo (a thumbnail URL and an
 * access key) plus an errorInfo. Detail and VideoInfo are immutable, and each constructor here
 * rejects null, so a fully constructed VideoDetail exposes non-null values at every level.
 */
package com.lanbelor.acropolis.mobile.model.data.cdn;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class VideoDetail {

    @SerializedName("videoDetail")
    private final Detail detail;

    public static final class Detail {

        @SerializedName("videoInfo")
        private final VideoInfo videoInfo;

        @SerializedName("errorInfo")
        private final ErrorInfo errorInfo;

        /**
         * Both parts are required; no constructor defaults errorInfo.
         */
        public Detail(VideoInfo videoInfo, ErrorInfo errorInfo) {
            Intrinsics.checkNotNullParameter(videoInfo, "videoInfo");
            Intrinsics.checkNotNullParameter(errorInfo, "errorInfo");
            this.videoInfo = videoInfo;
            this.errorInfo = errorInfo;
        }

        public final ErrorInfo getErrorInfo() {
            return this.errorInfo;
        }

        public final VideoInfo getVideoInfo() {
            return this.videoInfo;
        }
    }

    public static final class VideoInfo {

        @SerializedName("thumbnail_url")
        private final String thumbnailUrl;

        /**
         * Reads the key "org_access_key", not the "access_key" used by UploadVideoFile and
         * UploadVideoStatus, so the field name alone does not show which JSON key feeds it.
         */
        @SerializedName("org_access_key")
        private final String accessKey;

        public VideoInfo(String thumbnailUrl, String accessKey) {
            Intrinsics.checkNotNullParameter(thumbnailUrl, "thumbnailUrl");
            Intrinsics.checkNotNullParameter(accessKey, "accessKey");
            this.thumbnailUrl = thumbnailUrl;
            this.accessKey = accessKey;
        }

        public final String getAccessKey() {
            return this.accessKey;
        }

        public final String getThumbnailUrl() {
            return this.thumbnailUrl;
        }
    }

    public VideoDetail(Detail detail) {
        Intrinsics.checkNotNullParameter(detail, "detail");
        this.detail = detail;
    }

    public final Detail getDetail() {
        return this.detail;
    }
}
