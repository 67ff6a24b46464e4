/*
 * Records a search query with a timestamp, which defaults to the moment of construction.
 */
package com.lanbelor.acropolis.mobile.model.data

import java.util.Date

data class SearchHistory @JvmOverloads constructor(val query: String
                         , val date: Date = Date()) {

    /**
     * Equality and hashCode use only query, so two entries with the same text but different dates
     * are equal, for example inside a set.
     */
    override fun equals(other: Any?): Boolean {
        return if(this === other) {
            true
        }else{
            if(other is SearchHistory) {
                query == other.query
            } else {
                false
            }
        }
    }

    override fun hashCode(): Int {
        return query.hashCode()
    }

    override fun toString(): String {
        return "SearchHistory(query=$query, date=$date)"
    }


}
