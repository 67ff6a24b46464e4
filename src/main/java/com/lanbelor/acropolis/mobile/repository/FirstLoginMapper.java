/*
 * Reduces a first-login-check response to the Boolean from isFirst on the TalkFirstLoginCheck held
 * in its DefaultResponse body.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.TalkFirstLoginCheck;

import io.reactivex.functions.Function;
import kotlin.jvm.internal.Intrinsics;
import retrofit2.Response;

/**
 *  Talk First Login Check
 */
final class FirstLoginMapper<T,R> implements Function<Response<DefaultResponse<TalkFirstLoginCheck>>, Boolean> {

    public static final FirstLoginMapper INSTANCE = new FirstLoginMapper();
    FirstLoginMapper() { }

    @Override
    public final Boolean apply(Response<DefaultResponse<TalkFirstLoginCheck>> it) {
        Object body = it.body();
        // A null body makes checkNotNull throw, and a null result fails at the isFirst call, so
        // either way the stream ends with NullPointerException.
        Intrinsics.checkNotNull(body);
        return     ((TalkFirstLoginCheck) ((DefaultResponse) body).getResult()).isFirst();

    }
}
