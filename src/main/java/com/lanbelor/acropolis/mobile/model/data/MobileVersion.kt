package com.lanbelor.acropolis.mobile.model.data

import com.google.gson.annotations.SerializedName

data class MobileVersion(
    @SerializedName("version") val version: String?,
    @SerializedName("forceUpdateVersion") val forceUpdateVersion: String?
) {
    // 응답 결과 값.
    data class Result(
        @SerializedName("version") val version: MobileVersion?
    )

    // 버전 비교를 위한 버전 코드 모델.
    data class Code(val name: String, val x: Int, val y: Int, val z: Int) : Comparable<Code> {
        /**
         * Compares x, then y, then z, ignoring name. With integers, 1.2.10 sorts after 1.2.9,
         * which plain string comparison would get wrong.
         */
        override fun compareTo(other: Code): Int {
            val (_, ox, oy, oz) = other

            return x.compareTo(ox).let {
                if (it != 0) it
                else y.compareTo(oy).let {
                    if (it != 0) it
                    else z.compareTo(oz)
                }
            }
        }
    }
    // 최신 버전 모델.
    data class Latest(
        val versionName: String,           // 버전 명.
        val isNewVersion: Boolean,         // 새 버전 여부.
        val isForce: Boolean               // 강제 업데이트 여부.
    )
}
