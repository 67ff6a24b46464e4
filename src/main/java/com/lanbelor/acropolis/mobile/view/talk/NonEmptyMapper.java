/*
 * Returns true only when the string has at least one character. TalkViewModel.isLoggedIn uses it
 * to turn the login-id stream into a logged-in flag, so "" gives false.
 */
package com.lanbelor.acropolis.mobile.view.talk;

import io.reactivex.functions.Function;

import kotlin.jvm.internal.Intrinsics;

final class NonEmptyMapper<T, R> implements Function<String, Boolean> {
	public static final NonEmptyMapper INSTANCE = new NonEmptyMapper();

	@Override
    public final Boolean apply(String string) {
        Intrinsics.checkNotNullParameter(string, "it");
        return string.length() > 0;
    }
}
