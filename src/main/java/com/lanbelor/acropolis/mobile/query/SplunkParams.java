/*
 * Parcelable value holding one page id, which becomes a single query pair for a request. Equality
 * and hash follow the page id alone. The parcel form is just that one string: writeToParcel writes
 * it, and Creator reads it back in the same order.
 */
package com.lanbelor.acropolis.mobile.query;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

public final class SplunkParams implements Parcelable {
    public static final Companion Companion = new Companion();
    public static final Parcelable.Creator CREATOR = new Creator();

    private final String pageId;

    public SplunkParams(String pageId) {
        Intrinsics.checkNotNullParameter(pageId, "pageId");
        this.pageId = pageId;
    }

    public final kotlin.Pair<String, String>[] toQueryPairs() {
        // The key is always "beforeUri"; e.g. pageId "home" yields [(beforeUri, home)].
        return new kotlin.Pair[]{new kotlin.Pair<>("beforeUri", this.pageId)};
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final class Creator implements android.os.Parcelable.Creator {
        public Creator() {
        }

        @Override
        public Object createFromParcel(Parcel in) {
            Intrinsics.checkNotNullParameter(in, "in");
            // If the parcel yields a null string, the constructor's not-null check rejects it, so
            // the parcel must hold a string that writeToParcel wrote.
            return new SplunkParams(in.readString());
        }

        @Override
        public Object[] newArray(int size) {
            // Sized but empty; Android fills the slots when it unparcels typed arrays.
            return new SplunkParams[size];
        }
    }

    public static final class Companion {
        private Companion() {
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof SplunkParams) {
                SplunkParams other = (SplunkParams) obj;
                if (Intrinsics.areEqual(this.pageId, other.pageId)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        String pageId = this.pageId;
        return pageId != null ? pageId.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "Splunk(pageId=" + this.pageId + ")";
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        Intrinsics.checkNotNullParameter(parcel, "parcel");
        parcel.writeString(this.pageId);
    }
}
