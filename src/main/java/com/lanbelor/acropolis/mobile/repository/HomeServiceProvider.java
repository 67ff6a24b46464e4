/*
 * Lazily supplies the MainService used by getMainTalkList, built through ApiFactory with both
 * flags false. TalkRepository holds the shared instance in a Kotlin lazy, so the service is
 * created on the first call and then reused.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.api.ApiFactory;
import com.lanbelor.acropolis.mobile.api.MainService;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class HomeServiceProvider extends Lambda<MainService> implements Function0<MainService> {
    public static final HomeServiceProvider instance = new HomeServiceProvider();

    HomeServiceProvider() {
        super(0);
    }

    @Override
    public final MainService invoke() {
        // Both flags keep their defaults (mask 6).
        return ApiFactory.INSTANCE.createService(MainService.class, false, false);
    }
}
