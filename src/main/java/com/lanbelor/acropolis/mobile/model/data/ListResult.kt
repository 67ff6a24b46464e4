/*
 * Wraps one page of a Gson-parsed list response: items come from resultList, Paging gives the page
 * position and counts, and two optional lists carry picked tags and contents. The hasNextPage and
 * nextPage extensions read Paging, even when it is null, to decide whether to load another page
 * and which one.
 */
package com.lanbelor.acropolis.mobile.model.data

import com.google.gson.annotations.SerializedName

data class ListResult<ITEM>(
    @SerializedName("paging")
    val paging: Paging,
    @SerializedName("resultList")
    var items: List<ITEM>,
    @SerializedName("taglist")
    val pickHashTagList: List<HashTag>? = null,
    @SerializedName("pickContentList")
    val pickContentList: List<AcroContent>? = null
) {
    data class Paging(
        @SerializedName("pageSize")
        val pageSize: Int,
        @SerializedName("currentPage")
        val currentPage: Int,
        @SerializedName("startRow")
        val startRow: Int,
        @SerializedName("endRow")
        val endRow: Int,
        @SerializedName("count")
        val count: Int,
        @SerializedName("pageCount")
        val pageCount: Int,
        @SerializedName("nextParam")
        val nextParam: Int,
        @SerializedName("previousParam")
        val previousParam: Int,
        @SerializedName("listParam")
        val listParam: List<Int>
    )
}

/**
 * Paging helpers for LoadMoreAdapter: a missing paging has no next page, and the next page is the
 * one after the current.
 */
val ListResult.Paging?.hasNextPage: Boolean
    get() = this != null && currentPage < pageCount

/**
 * For example, currentPage 2 with pageCount 3 gives 3, while a null paging gives 1, the first
 * page.
 */
val ListResult.Paging?.nextPage: Int
    get() = if (this == null) 1 else currentPage + 1
