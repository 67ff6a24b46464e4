package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.api.ApiFactory;
import com.lanbelor.acropolis.mobile.api.AuthService;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class AuthServiceProvider extends Lambda<AuthService> implements Function0<AuthService> {

    public static final AuthServiceProvider INSTANCE = new AuthServiceProvider();

    AuthServiceProvider() {
        super(0);
    }

    /**
     * Differs from AuthServiceProviderAlt only in the third argument, true here. Every invoke
     * calls createService again.
     */
    @Override
    public final AuthService invoke() {
        // mask 2 leaves the first boolean parameter at its default value
        return (AuthService) ApiFactory.createService$default(ApiFactory.INSTANCE, AuthService.class, false, true, 2, (Object)null);
    }
}
