package com.lanbelor.acropolis.mobile.model.data;

import c.b.c.x.c_2;

public enum DeviceType {
    @c_2("M")
    Mobile,
    @c_2("A")
    Android,
    @c_2("I")
    IOS,
    @c_2("W")
    Web;

    private DeviceType() {
    }

    @Override
    public String toString() {
        try {
            c_2 annotation = DeviceType.class.getDeclaredField(this.name()).getAnnotation(c_2.class);
            String value = annotation == null ? null : annotation.value();
            if (value == null) return "A";
            else return value;
        } catch (Throwable thrown) {
            // Reflection failures propagate as thrown, without being wrapped.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows the checked reflection exception without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
