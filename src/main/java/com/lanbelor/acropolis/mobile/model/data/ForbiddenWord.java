/*
 * Holds a forbidden-word flag and word list that Gson reads from forbiddenYn and forbiddenWord.
 * The no-argument constructor goes through the masked constructor with mask 3, so a fresh instance
 * starts with false and a new empty list.
 */
package com.lanbelor.acropolis.mobile.model.data;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class ForbiddenWord {
    @SerializedName(value = "forbiddenWord")
    private List<String> forbiddenWords;
    @SerializedName(value = "forbiddenYn")
    private boolean isForbidden;

    public final List<String> getForbiddenWords() {
        return this.forbiddenWords;
    }

    public final void setForbiddenWords(List<String> forbiddenWords) {
        // Null is rejected here and in the two-argument constructor, so instances built or updated
        // through code keep a non-null list.
        Intrinsics.checkNotNullParameter(forbiddenWords, "<set-?>");
        this.forbiddenWords = forbiddenWords;
    }

    public final boolean isForbidden() {
        return this.isForbidden;
    }

    public final void setForbidden(boolean isForbidden) {
        this.isForbidden = isForbidden;
    }

    public ForbiddenWord(boolean isForbidden, List<String> forbiddenWords) {
        Intrinsics.checkNotNullParameter(forbiddenWords, "forbiddenWords");
        this.forbiddenWords = forbiddenWords;
        this.isForbidden = isForbidden;
    }

    // Bits in mask select which arguments fall back to their defaults
    public ForbiddenWord(boolean isForbidden, List forbiddenWords, int mask, DefaultConstructorMarker marker) {
        // Bit 1 defaults isForbidden to false and bit 2 substitutes a new ArrayList, so a null
        // list passed with bit 2 set never reaches the null check.
        this((mask & 1) != 0 ? false : isForbidden,
                (mask & 2) != 0 ? (List) (new ArrayList()) : forbiddenWords);
    }

    public ForbiddenWord() {
        this(false, (List) null, 3, (DefaultConstructorMarker) null);
    }
}
