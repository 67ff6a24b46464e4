package com.lanbelor.acropolis.mobile.view.common.comment;

import io.reactivex.functions.Function;

// A non-empty login user id means a user is logged in
final class NonEmptyLoginFilter<T, R> implements Function<String, Boolean> {
    public static final NonEmptyLoginFilter INSTANCE = new NonEmptyLoginFilter<>();

    @Override
    public final Boolean apply(String it) {
        // An empty id maps to false, and a null id throws here.
        return it.length() > 0;
    }
}
