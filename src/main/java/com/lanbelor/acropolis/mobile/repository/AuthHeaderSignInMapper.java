/*
 * Turns a sign-in response into the signed-in Jwt.Member. The Authorization header is decoded with
 * JwtTokenCodec. The given credentials, the header token and the member's user id are then stored
 * in UserRepository before initWave runs.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.Jwt;
import com.lanbelor.acropolis.mobile.core.crypto.JwtTokenCodec;

import io.reactivex.functions.Function;
import kotlin.Unit;
import retrofit2.Response;

final class AuthHeaderSignInMapper<T,R> implements Function<Response<DefaultResponse<Unit>>, Jwt.Member> {

    final String loginId;
    final String password;

    AuthHeaderSignInMapper(String loginId, String password) {
        this.loginId = loginId;
        this.password = password;
    }

    @Override
    public final Jwt.Member apply(Response<DefaultResponse<Unit>> it) {
        String authHeader = it.headers().get("Authorization");
        // A missing header becomes an empty string, so decodePayload never receives null.
        if (authHeader == null) {
            authHeader = "";
        }

        // Decoding comes before any saving because saveLoginToken needs the user id from the
        // payload, so a decode failure skips all three UserRepository calls.
        Jwt.Payload payload = JwtTokenCodec.INSTANCE.decodePayload(authHeader);
        UserRepository userSession = UserRepository.INSTANCE;
        userSession.saveLoginInfo(loginId, password);
        userSession.saveLoginToken(authHeader, payload.getMember().getUserId());
        userSession.initWave();
        return payload.getMember();
    }
}
