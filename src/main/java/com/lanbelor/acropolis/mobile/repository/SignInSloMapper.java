/*
 * Builds a SignInSLO from each emitted string, placing it after the login id and password, both of
 * which JwtTokenCodec encrypts on every call.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.SignInSLO;
import com.lanbelor.acropolis.mobile.core.crypto.JwtTokenCodec;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import io.reactivex.functions.Function;

final class SignInSloMapper<T,R> implements Function<String,SignInSLO> {

    final String loginId;
    final String password;

    SignInSloMapper(String loginId, String password) {
        this.loginId = loginId;
        this.password = password;
    }


    @Override
    public final SignInSLO apply(String it) throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        JwtTokenCodec codec = JwtTokenCodec.INSTANCE;
        // Encryption can throw the declared checked cryptography exceptions. RxJava's
        // Function.apply may throw Exception, so these reach the stream as an error instead of
        // producing a SignInSLO.
        return new SignInSLO(codec.encrypt(loginId), codec.encrypt(password), it);
    }
}
