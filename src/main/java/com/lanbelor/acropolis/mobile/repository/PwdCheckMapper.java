/*
 * Maps a password-check response to the Boolean from isPwdRight on the TalkPwdCheck result in its
 * DefaultResponse body.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.TalkPwdCheck;

import io.reactivex.functions.Function;
import kotlin.jvm.internal.Intrinsics;
import retrofit2.Response;

/**
 *  Pwd Check Mapper
 */
final class PwdCheckMapper<T,R> implements Function<Response<DefaultResponse<TalkPwdCheck>>, Boolean> {

    public static final PwdCheckMapper INSTANCE = new PwdCheckMapper();
    PwdCheckMapper() { }

    @Override
    public final Boolean apply(Response<DefaultResponse<TalkPwdCheck>> it) {
        Object body = it.body();
        // A null body, which Retrofit gives for unsuccessful responses, makes checkNotNull throw
        // NullPointerException, so the stream errors.
        Intrinsics.checkNotNull(body);

        return  ((TalkPwdCheck) ((DefaultResponse) body).getResult()).isPwdRight();

    }
}
