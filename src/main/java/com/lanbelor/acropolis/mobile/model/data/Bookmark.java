/*
 * Immutable bookmark state that Gson fills from bookmarkCnt and myBookmarkType, holding a count
 * and a bookmark flag that default to zero and false.
 */
package com.lanbelor.acropolis.mobile.model.data;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class Bookmark {
    @SerializedName(value = "bookmarkCnt")
    private final int count;
    @SerializedName(value = "myBookmarkType")
    private final boolean isBookmark;

    public Bookmark() {
        this(0, false);
    }

    public Bookmark(int count, boolean isBookmark) {
        this.count = count;
        this.isBookmark = isBookmark;
    }

    // Bits in mask select which arguments fall back to their defaults
    public Bookmark(int count, boolean isBookmark, int mask, DefaultConstructorMarker marker) {
        // Bit 1 resets count to 0 and bit 2 resets isBookmark to false, so mask 3 matches the
        // no-argument constructor.
        this((mask & 1) != 0 ? 0 : count, (mask & 2) != 0 ? false : isBookmark);
    }

    public final int getCount() {
        return this.count;
    }

    public final boolean isBookmark() {
        return this.isBookmark;
    }
}
