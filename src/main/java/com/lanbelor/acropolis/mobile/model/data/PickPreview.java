/*
 * Carries a content id and title, read from the JSON keys "contentId" and "title", and moves them
 * across Android Parcel boundaries. The Creator rebuilds an instance by reading two strings in the
 * order writeToParcel wrote them, so adding a field means changing both sides identically. Setters
 * let both values change later, and each rejects null.
 */
package com.lanbelor.acropolis.mobile.model.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class PickPreview implements Parcelable {

    @SerializedName("contentId")
    private String contentId;

    @SerializedName("title")
    private String title;

    public PickPreview() {
        // Mask 3 covers both argument bits, giving an instance with two empty strings.
        this(null, null, 3, null);
    }

    public PickPreview(String contentId, String title) {
        Intrinsics.checkNotNullParameter(contentId, "contentId");
        Intrinsics.checkNotNullParameter(title, "title");
        this.contentId = contentId;
        this.title = title;
    }

    // Bits of mask select which arguments fall back to their defaults
    public PickPreview(String contentId, String title, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? "" : contentId, (mask & 2) != 0 ? "" : title);
    }

    /**
     * The static CREATOR name is what the Android Parcelable contract looks up to recreate
     * objects.
     */
    public static final Parcelable.Creator CREATOR = new Creator();

    @Override
    public int describeContents() {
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
            // Reads contentId, then title. A string that comes back from the parcel as null is
            // rejected by the constructor's not-null check.
            return new PickPreview(parcel.readString(), parcel.readString());
        }

        @Override // android.os.Parcelable.Creator
        public final Object[] newArray(int i) {
            // Allocates an array of the given length with every slot null.
            return new PickPreview[i];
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
