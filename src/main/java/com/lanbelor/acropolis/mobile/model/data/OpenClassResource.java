/*
 * Describes one file attached to an open class, built from JSON keys such as "fileName",
 * "imgWidth", "fileSize" and "fileType", plus a device Uri that has no JSON key. All fields that
 * come from JSON are final and read through getters. localFile is the only field that changes
 * after construction, through setLocalFile. The full constructor refuses null for the four String
 * fields and fileType but accepts a null localFile.
 */
package com.lanbelor.acropolis.mobile.model.data;

import android.net.Uri;

import com.google.gson.annotations.SerializedName;

import com.lanbelor.acropolis.mobile.model.adapter.LocalOnly;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class OpenClassResource {

    @SerializedName("fileName")
    private final String fileName;

    @SerializedName("imgWidth")
    private final int imageWidth;

    @SerializedName("imgHeight")
    private final int imageHeight;

    @SerializedName("fileKey")
    private final String fileKey;

    @SerializedName("fileSize")
    private final long fileSize;

    @SerializedName("filePath")
    private final String filePath;

    @SerializedName("fileType")
    private final OpenClass.FileType fileType;

    @SerializedName("fileId")
    private final String fileId;

    // Only For Local File
    @LocalOnly
    private Uri localFile;

    public OpenClassResource() {
        // Mask 511 sets all nine bits, so every argument takes its default: empty strings, zero
        // sizes, FileType.Image and a null localFile.
        this(null, 0, 0, null, 0L, null, null, null, null, 511, null);
    }

    /**
     * imageWidth, imageHeight and fileSize have no range check, so negative or zero values are
     * stored as given.
     */
    public OpenClassResource(String fileName, int imageWidth, int imageHeight, String fileKey, long fileSize, String filePath, OpenClass.FileType fileType, String fileId, Uri localFile) {
        Intrinsics.checkNotNullParameter(fileName, "fileName");
        Intrinsics.checkNotNullParameter(fileKey, "fileKey");
        Intrinsics.checkNotNullParameter(filePath, "filePath");
        Intrinsics.checkNotNullParameter(fileType, "fileType");
        Intrinsics.checkNotNullParameter(fileId, "fileId");
        this.fileName = fileName;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.fileKey = fileKey;
        this.fileSize = fileSize;
        this.filePath = filePath;
        this.fileType = fileType;
        this.fileId = fileId;
        this.localFile = localFile;
    }

    // Bits of mask select which arguments fall back to their defaults
    public OpenClassResource(String fileName, int imageWidth, int imageHeight, String fileKey, long fileSize, String filePath, OpenClass.FileType fileType, String fileId, Uri localFile, int mask, DefaultConstructorMarker marker) {
        // Example: mask 64 with a null fileType yields OpenClass.FileType.Image, so the null never
        // reaches the full constructor's check. Bit 16 belongs to fileSize, so mask 16 gives 0 for
        // it whatever was passed.
        this((mask & 1) != 0 ? "" : fileName, (mask & 2) != 0 ? 0 : imageWidth, (mask & 4) != 0 ? 0 : imageHeight, (mask & 8) != 0 ? "" : fileKey, (mask & 16) != 0 ? 0 : fileSize, (mask & 32) != 0 ? "" : filePath, (mask & 64) != 0 ? OpenClass.FileType.Image : fileType, (mask & 128) != 0 ? "" : fileId, (mask & 256) != 0 ? null : localFile);
    }

    public final String getFileName() {
        return this.fileName;
    }

    public final int getImageWidth() {
        return this.imageWidth;
    }

    public final int getImageHeight() {
        return this.imageHeight;
    }

    public final String getFileKey() {
        return this.fileKey;
    }

    public final long getFileSize() {
        return this.fileSize;
    }

    public final String getFilePath() {
        return this.filePath;
    }

    public final OpenClass.FileType getFileType() {
        return this.fileType;
    }

    public final String getFileId() {
        return this.fileId;
    }

    public final Uri getLocalFile() {
        return this.localFile;
    }

    /**
     * Accepts null, which clears the local file reference.
     */
    public final void setLocalFile(Uri localFile) {
        this.localFile = localFile;
    }
}
