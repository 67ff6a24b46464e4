package com.lanbelor.acropolis.mobile.util;

public final class OptionalKt {
    /**
     * Wraps any value, null included, in a new Optional.
     */
    public static final <T> Optional<T> of(T obj) {
        return new Optional<>(obj);
    }
}
