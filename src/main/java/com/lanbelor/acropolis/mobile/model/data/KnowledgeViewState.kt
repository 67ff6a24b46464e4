/*
 * Holds a content's viewing state: id, current education time and first-end flag.
 */
package com.lanbelor.acropolis.mobile.model.data

data class KnowledgeViewState (
    val contentId: String ,
    val currentEduTime: Float,
    val firstEndYn: Boolean,
)
