/*
 * Describes the nested JSON shape that Gson maps into: a payload holds one Data, which pairs a
 * Type with a list of Query entries.
 */
package com.lanbelor.acropolis.mobile.model.data

import com.google.gson.annotations.SerializedName

interface Search {

    data class TopKeywordPayload(
        @SerializedName("Data") val data: Data
    )

    data class Data(
        @SerializedName("Type") val type: Type,
        @SerializedName("Query") val queries: List<Query>
    )

    data class Type(
        @SerializedName("id") val id: String,
        @SerializedName("content") val content: String
    )

    /**
     * Each entry carries two separate counts, a numeric id, an updown string and its text content,
     * as the JSON keys give them.
     */
    data class Query(
        @SerializedName("querycount") val querycount: Int,
        @SerializedName("count") val count: Int,
        @SerializedName("id") val id: Int,
        @SerializedName("updown") val updown: String,
        @SerializedName("content") val content: String
    )
}
