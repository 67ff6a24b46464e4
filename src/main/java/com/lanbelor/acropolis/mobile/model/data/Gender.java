/*
 * Binary gender values that Gson writes and reads as "M" and "F".
 */
package com.lanbelor.acropolis.mobile.model.data;

import com.google.gson.annotations.SerializedName;

public enum Gender {
    @SerializedName("M")
    MALE,
    @SerializedName("F")
    FEMALE;

    private Gender() {
    }
}
