/*
 * Pairs an OpenClass read from the JSON "header" key with the list of OpenClass.Page values under
 * "body". Both are fixed at construction and exposed through read-only getters.
 */
package com.lanbelor.acropolis.mobile.model.data;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

public final class OpenClassDetail {

    @SerializedName("header")
    private final OpenClass openClass;

    @SerializedName("body")
    private final List<OpenClass.Page> pages;

    /**
     * A null for either argument is rejected with an exception before any field is set.
     */
    public OpenClassDetail(OpenClass openClass, List<OpenClass.Page> pages) {
        Intrinsics.checkNotNullParameter(openClass, "openClass");
        Intrinsics.checkNotNullParameter(pages, "pages");
        this.openClass = openClass;
        this.pages = pages;
    }

    public final OpenClass getOpenClass() {
        return openClass;
    }

    public final List<OpenClass.Page> getPages() {
        return pages;
    }
}
