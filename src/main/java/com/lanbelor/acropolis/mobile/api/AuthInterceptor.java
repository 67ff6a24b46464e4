/*
 * OkHttp interceptor that copies the current login token onto each outgoing request as its
 * Authorization header.
 */
package com.lanbelor.acropolis.mobile.api;

import com.lanbelor.acropolis.mobile.repository.UserRepository;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

public final class AuthInterceptor implements Interceptor {

    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        String token = UserRepository.getLoginToken();
        // The token is read fresh on every request, and an empty token leaves the request without
        // the header.
        if (token.length() > 0) {
            builder.addHeader("Authorization", token);
        }

        return chain.proceed(builder.build());
    }
}
