/*
 * Combines the login id and password captured at construction with each emitted string into a
 * SignIn, the string becoming its third argument.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.SignIn;

import io.reactivex.functions.Function;

final class SignInMapper<T,R> implements Function<String,SignIn> {

    final String loginId;
    final String password;

    SignInMapper(String loginId, String password) {
        this.loginId = loginId;
        this.password = password;
    }


    @Override
    public final SignIn apply(String it) {
        return new SignIn(loginId, password, it);
    }
}
