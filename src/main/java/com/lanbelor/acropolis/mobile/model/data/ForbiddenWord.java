package com.lanbelor.acropolis.mobile.model.data;

import c.b.c.x.c_2;

import g.z.d.g_2;
import g.z.d.k_2;

import java.util.ArrayList;
import java.util.List;

public final class ForbiddenWord {
    @c_2(value = "forbiddenWord")
    private List<String> forbiddenWords;
    @c_2(value = "forbiddenYn")
    private boolean isForbidden;

    /**
     * Returns the stored list itself, so changes made through it show up in this object.
     */
    public final List<String> getForbiddenWords() {
        return this.forbiddenWords;
    }

    public final void setForbiddenWords(List<String> forbiddenWords) {
        k_2.e(forbiddenWords, "<set-?>");
        this.forbiddenWords = forbiddenWords;
    }

    public final boolean isForbidden() {
        return this.isForbidden;
    }

    public final void setForbidden(boolean isForbidden) {
        this.isForbidden = isForbidden;
    }

    public ForbiddenWord(boolean isForbidden, List<String> forbiddenWords) {
        k_2.e(forbiddenWords, "forbiddenWords");
        this.forbiddenWords = forbiddenWords;
        this.isForbidden = isForbidden;
    }

    // Bits in mask select which arguments fall back to their defaults
    public ForbiddenWord(boolean isForbidden, List forbiddenWords, int mask, g_2 marker) {
        this((mask & 1) != 0 ? false : isForbidden,
                (mask & 2) != 0 ? (List) (new ArrayList()) : forbiddenWords);
    }

    public ForbiddenWord() {
        // Mask 3 defaults both arguments: not forbidden and a new empty list. The null passed here
        // is never used.
        this(false, (List) null, 3, (g_2) null);
    }
}
