/*
 * Immutable value that pairs a covered height in pixels with whether the keyboard counts as shown.
 * Equality and hashing both use both fields, so two statuses with the same numbers compare equal.
 */
package com.lanbelor.acropolis.mobile.extensions;

public final class KeyboardStatus {
    private final int height;
    private final boolean shown;

    public KeyboardStatus(final int height, final boolean shown) {
        this.height = height;
        this.shown = shown;
    }

    public final boolean getShown() {
        return shown;
    }

    @Override
    public boolean equals(final Object o) {
        if (this != o) {
            if (o instanceof KeyboardStatus) {
                final KeyboardStatus other = (KeyboardStatus) o;
                if (height == other.height && shown == other.shown) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int result = height * 31;
        final int shownValue = this.shown ? 1 : 0;
        // The shown flag adds 1 or 0 to height times 31, so height 800 hashes to 24801 when shown
        // and to 24800 when not shown.
        return result + (shownValue != 0 ? 1 : shownValue);
    }

    @Override
    public String toString() {
        return "KeyboardStatus(height=" + height + ", shown=" + shown + ")";
    }
}
