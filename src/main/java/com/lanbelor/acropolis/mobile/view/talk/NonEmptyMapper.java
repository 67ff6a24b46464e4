package com.lanbelor.acropolis.mobile.view.talk;

import d.a.v.i_2;

import g.z.d.k_2;

/**
 * Any id of one or more characters maps to true, and an empty id maps to false.
 */
final class NonEmptyMapper<T, R> implements i_2<String, Boolean> {
	public static final NonEmptyMapper INSTANCE = new NonEmptyMapper();

	@Override
    public final Boolean a(String string) {
        k_2.e(string, "it");
        return string.length() > 0;
    }
}
