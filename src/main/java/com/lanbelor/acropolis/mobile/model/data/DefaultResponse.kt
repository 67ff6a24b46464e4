/*
 * Generic Gson envelope: status, messages and error code wrap a result of type R; since R is
 * erased at runtime, Gson needs the full parameterized type.
 */
package com.lanbelor.acropolis.mobile.model.data

import com.google.gson.annotations.SerializedName

data class DefaultResponse<R>(
    @SerializedName(value = "status")
    val status: String,
    @SerializedName(value = "message")
    val message: String,
    @SerializedName(value = "errorMessage")
    val errorMessage: String,
    @SerializedName(value = "errorCode")
    val errorCode: String,
    @SerializedName(value = "result")
    val result: R
) {
    /**
     * Named status values; STATUS_SUCCESS is "Success" and STATUS_FAIL is "Failed".
     */
    companion object {
        const val STATUS_SUCCESS: String = "Success"
        const val STATUS_FAIL: String = "Failed"
    }
}
