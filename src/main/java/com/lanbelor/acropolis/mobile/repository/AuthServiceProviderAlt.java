/*
 * A zero-argument Kotlin function object whose invoke delegates to ApiFactory.createService for
 * AuthService with both flags false; all callers share one INSTANCE.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.api.ApiFactory;
import com.lanbelor.acropolis.mobile.api.AuthService;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class AuthServiceProviderAlt extends Lambda<AuthService> implements Function0<AuthService> {

    public static final AuthServiceProviderAlt INSTANCE = new AuthServiceProviderAlt();

    AuthServiceProviderAlt() {
        // Passes arity 0 to Lambda, matching the Function0 interface this class implements.
        super(0);
    }

    @Override
    public final AuthService invoke() {
        // mask 2 leaves the first boolean parameter at its default value
        return ApiFactory.INSTANCE.createService(AuthService.class, false, false);
    }
}
