/*
 * Groups three content lists (insight, open space and my company), each with a matching list of
 * HashTag values, read from JSON keys such as "insightList" and "insightTagList". The class is
 * abstract, so subclasses supply the AcroContent behaviour. Every list may be null: no constructor
 * checks its arguments, and the no-argument constructor leaves all six as null.
 */
package com.lanbelor.acropolis.mobile.model.data;

import com.google.gson.annotations.SerializedName;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.List;

public abstract class PickList implements AcroContent {

    @SerializedName("insightList")
    private final List<AcroContent> insightList;

    @SerializedName("insightTagList")
    private final List<HashTag> insightTagList;

    @SerializedName("openSpaceList")
    private final List<AcroContent> openSpaceList;

    @SerializedName("openSpaceTagList")
    private final List<HashTag> openSpaceTagList;

    @SerializedName("myCompanyList")
    private final List<AcroContent> myCompanyList;

    @SerializedName("myCompanyTagList")
    private final List<HashTag> myCompanyTagList;

    public PickList() {
        // Mask 63 sets the six low bits, one per list argument, so each list resolves to null.
        this(null, null, null, null, null, null, 63, null);
    }

    /**
     * The casts only widen the declared element type. The caller's list object itself is stored,
     * so later changes to it show through the getters.
     */
    public PickList(List<? extends AcroContent> insightList, List<HashTag> insightTagList, List<? extends AcroContent> openSpaceList, List<HashTag> openSpaceTagList, List<? extends AcroContent> myCompanyList, List<HashTag> myCompanyTagList) {
        this.insightList = (List<AcroContent>) insightList;
        this.insightTagList = insightTagList;
        this.openSpaceList = (List<AcroContent>) openSpaceList;
        this.openSpaceTagList = openSpaceTagList;
        this.myCompanyList = (List<AcroContent>) myCompanyList;
        this.myCompanyTagList = myCompanyTagList;
    }

    // Bits of mask select which arguments fall back to their defaults
    public PickList(List insightList, List insightTagList, List openSpaceList, List openSpaceTagList, List myCompanyList, List myCompanyTagList, int mask, DefaultConstructorMarker marker) {
        // Unlike the String-based classes here, the default for every list is null rather than an
        // empty list, so a set mask bit and an explicit null give the same result.
        this((mask & 1) != 0 ? null : insightList, (mask & 2) != 0 ? null : insightTagList, (mask & 4) != 0 ? null : openSpaceList, (mask & 8) != 0 ? null : openSpaceTagList, (mask & 16) != 0 ? null : myCompanyList, (mask & 32) != 0 ? null : myCompanyTagList);
    }

    public final List<AcroContent> getInsightList() {
        return this.insightList;
    }

    public final List<HashTag> getInsightTagList() {
        return this.insightTagList;
    }

    public final List<AcroContent> getMyCompanyList() {
        return this.myCompanyList;
    }

    public final List<HashTag> getMyCompanyTagList() {
        return this.myCompanyTagList;
    }

    public final List<AcroContent> getOpenSpaceList() {
        return this.openSpaceList;
    }

    public final List<HashTag> getOpenSpaceTagList() {
        return this.openSpaceTagList;
    }
}
