/*
 * Device kinds whose Gson wire codes are single letters, with toString returning that same code.
 */
package com.lanbelor.acropolis.mobile.model.data;

import com.google.gson.annotations.SerializedName;

public enum DeviceType {
    @SerializedName("M")
    Mobile,
    @SerializedName("A")
    Android,
    @SerializedName("I")
    IOS,
    @SerializedName("W")
    Web;

    private DeviceType() {
    }

    /**
     * Reads this constant's SerializedName by reflection, so IOS prints as "I" wherever it is
     * concatenated or formatted; "A" is used if the annotation is missing, and reflection failures
     * propagate unchecked.
     */
    @Override
    public String toString() {
        try {
            SerializedName annotation = DeviceType.class.getDeclaredField(this.name()).getAnnotation(SerializedName.class);
            String value = annotation == null ? null : annotation.value();
            if (value == null) return "A";
            else return value;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows the checked reflection exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
