/*
 * Zero-argument initializer passed to LazyKt.lazy in IdeasRepository; invoke builds the
 * BlackService through ApiFactory when the lazy value is first requested.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.api.ApiFactory;
import com.lanbelor.acropolis.mobile.api.BlackService;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ServiceInitializer extends Lambda<BlackService> implements Function0<BlackService> {
    public static final ServiceInitializer INSTANCE = new ServiceInitializer();

    ServiceInitializer() {
        super(0);
    }

    @Override
    public final BlackService invoke() {
        return ApiFactory.INSTANCE.createService(BlackService.class, false, false);
    }
}
