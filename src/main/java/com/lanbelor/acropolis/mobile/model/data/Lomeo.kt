/*
 * Pairs a class type with a content id; both are nullable and mutable.
 */
package com.lanbelor.acropolis.mobile.model.data

data class Lomeo (
    var classType: String?,
    var contentId: String?
)
