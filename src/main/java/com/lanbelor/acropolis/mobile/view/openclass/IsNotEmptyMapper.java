package com.lanbelor.acropolis.mobile.view.openclass;

import d.a.v.i_2;
import g.z.d.k_2;

/**
 * True only for a non-empty id, so an empty string counts as logged out.
 */
final class IsNotEmptyMapper<T, R> implements i_2<String, Boolean> {
    public static final IsNotEmptyMapper INSTANCE = new IsNotEmptyMapper();

    IsNotEmptyMapper() {
    }

    @Override
    public final Boolean a(String str) {
        k_2.e(str, "it");
        return str.length() > 0;
    }
}
