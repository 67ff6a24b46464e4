/*
 * Hands out one shared zero-length InputFilter array, returning the same instance on every call.
 */
package com.lanbelor.acropolis.mobile.view.common;

import android.text.InputFilter;

public final class EmptyFilters {
    private static final InputFilter[] EMPTY_FILTERS = new InputFilter[0];

    public static final InputFilter[] getEmptyFilters() {
        return EMPTY_FILTERS;
    }
}
