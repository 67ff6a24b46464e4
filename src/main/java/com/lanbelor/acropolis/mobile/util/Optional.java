/*
 * Holds one possibly null value, and takes its equality, hashing and string form from that value.
 */
package com.lanbelor.acropolis.mobile.util;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class Optional<T> {
    private final T value;

    public Optional() {
        this(null, 1, null);
    }

    public final T getValue() {
        return this.value;
    }

    @Override
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof Optional) {
                Optional optional = (Optional) obj;
                // Two empty Optionals are equal, since areEqual treats two nulls as equal.
                if (Intrinsics.areEqual(this.value, optional.value)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        T t = this.value;
        // An empty Optional hashes to 0, which stays consistent with equals for null values.
        return t != null ? t.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "Optional(value=" + this.value + ")";
    }

    public Optional(T value) {
        this.value = value;
    }

    public Optional(Object value, int mask, DefaultConstructorMarker marker) {
        // Bit 1 of the mask selects the default null, which is how the no-argument constructor
        // makes an empty Optional.
        this((T) ((mask & 1) != 0 ? null : value));
    }
}
