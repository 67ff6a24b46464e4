/*
 * Holds a content id and title that map to the JSON keys "contentId" and "title" and can be passed
 * through an Android Parcel. writeToParcel writes the two strings, and the nested Creator reads
 * them back in the same order into the two-argument constructor, so the write and read sequences
 * must stay in step. Both fields stay mutable through setters, which, like the constructor, refuse
 * null.
 */
package com.lanbelor.acropolis.mobile.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class OpenClassPreview implements Parcelable {

    @SerializedName("contentId")
    private String contentId;

    @SerializedName("title")
    private String title;

    public OpenClassPreview() {
        // Passes mask 3, with bits 1 and 2 set, so both contentId and title start as empty
        // strings.
        this(null, null, 3, null);
    }

    public OpenClassPreview(String contentId, String title) {
        Intrinsics.checkNotNullParameter(contentId, "contentId");
        Intrinsics.checkNotNullParameter(title, "title");
        this.contentId = contentId;
        this.title = title;
    }

    // Bits of mask select which arguments fall back to their defaults
    public OpenClassPreview(String contentId, String title, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? "" : contentId, (mask & 2) != 0 ? "" : title);
    }

    /**
     * Parcelable requires this public static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator CREATOR = new Creator();

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only strings and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        parcel.writeString(this.contentId);
        parcel.writeString(this.title);
    }

    public static final class Creator implements Parcelable.Creator {
        @Override // android.os.Parcelable.Creator
        public final Object createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "in");
            // The first readString yields contentId and the second yields title, matching the
            // order in writeToParcel.
            return new OpenClassPreview(parcel.readString(), parcel.readString());
        }

        @Override // android.os.Parcelable.Creator
        public final Object[] newArray(int i) {
            return new OpenClassPreview[i];
        }
    }

    public final String getContentId() {
        return this.contentId;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setContentId(String contentId) {
        Intrinsics.checkNotNullParameter(contentId, "<set-?>");
        this.contentId = contentId;
    }

    public final void setTitle(String title) {
        Intrinsics.checkNotNullParameter(title, "<set-?>");
        this.title = title;
    }
}
