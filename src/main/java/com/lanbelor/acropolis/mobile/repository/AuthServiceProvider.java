/*
 * Zero-argument function that builds the auth service; AuthRepository hands it to Kotlin lazy, so
 * it runs once, on first use.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.api.ApiFactory;
import com.lanbelor.acropolis.mobile.api.AuthService;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class AuthServiceProvider extends Lambda<AuthService> implements Function0<AuthService> {
    public static final AuthServiceProvider instance = new AuthServiceProvider();
    /**
     * A second name for the same object; both fields point to one instance.
     */
    public static final AuthServiceProvider INSTANCE = instance;

    AuthServiceProvider() {
        super(0);
    }

    @Override
    public final AuthService invoke() {
        return ApiFactory.INSTANCE.createService(AuthService.class, false, true);
    }
}
