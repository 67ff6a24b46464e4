/*
 * Converts a response into its Jwt.Member by decoding the Authorization header. It then records
 * the credentials with saveSloInfo, stores the token with the member's user id, and calls
 * initWave.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.Jwt;
import com.lanbelor.acropolis.mobile.core.crypto.JwtTokenCodec;

import io.reactivex.functions.Function;
import kotlin.Unit;
import retrofit2.Response;

final class SignUpAuthHeaderMapper<T,R> implements Function<Response<DefaultResponse<Unit>>, Jwt.Member> {

    final String loginId;
    final String password;

    SignUpAuthHeaderMapper(String loginId, String password) {
        this.loginId = loginId;
        this.password = password;
    }


    @Override
    public final Jwt.Member apply(Response<DefaultResponse<Unit>> it) {
        String authHeader = it.headers().get("Authorization");
        // Without the header the token is an empty string, so decodePayload and saveLoginToken
        // never get null.
        if (authHeader == null) {
            authHeader = "";
        }

        // Decoding first supplies the user id that saveLoginToken needs, and a decode failure
        // skips all later UserRepository calls.
        Jwt.Payload payload = JwtTokenCodec.INSTANCE.decodePayload(authHeader);
        UserRepository userSession = UserRepository.INSTANCE;
        userSession.saveSloInfo(loginId, password);
        userSession.saveLoginToken(authHeader, payload.getMember().getUserId());
        userSession.initWave();
        return payload.getMember();
    }
}
