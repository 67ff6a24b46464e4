package com.lanbelor.acropolis.mobile.model.data

import com.google.gson.annotations.SerializedName

/**
 * Result of knowledge/getKnowledgeDetail.
 */
data class KnowledgeDetail(
    @SerializedName("knowledgeDetail") val knowledge: Knowledge?
)
