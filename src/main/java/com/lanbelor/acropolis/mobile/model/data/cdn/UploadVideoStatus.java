/*
 * Holds an upload status code together with a token and an access key, mapped from the JSON keys
 * "status", "token" and "access_key". The constructor refuses null for all three.
 */
package com.lanbelor.acropolis.mobile.model.data.cdn;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

public final class UploadVideoStatus {

    @SerializedName("status")
    private final Status status;

    @SerializedName("token")
    private final String token;

    @SerializedName("access_key")
    private final String accessKey;

    /**
     * Each constant reads from the upper-case string in its annotation, so "U_ERROR" becomes Error
     * and "FILEOVER" becomes FileOver. Constant names can change without affecting JSON, but the
     * annotation strings must match the incoming strings exactly.
     */
    public enum Status {
        @SerializedName("BEING")
        Being,
        @SerializedName("UPLOADING")
        Uploading,
        @SerializedName("UPLOADED")
        Uploaded,
        @SerializedName("THUMBS")
        Thumbs,
        @SerializedName("DEPLOY")
        Deploy,
        @SerializedName("COMPLETE")
        Complete,
        @SerializedName("U_ERROR")
        Error,
        @SerializedName("FILEOVER")
        FileOver
    }

    public UploadVideoStatus(Status status, String token, String accessKey) {
        Intrinsics.checkNotNullParameter(status, "status");
        Intrinsics.checkNotNullParameter(token, "token");
        Intrinsics.checkNotNullParameter(accessKey, "accessKey");
        this.status = status;
        this.token = token;
        this.accessKey = accessKey;
    }

    public final String getAccessKey() {
        return this.accessKey;
    }

    public final Status getStatus() {
        return this.status;
    }

    public final String getToken() {
        return this.token;
    }
}
