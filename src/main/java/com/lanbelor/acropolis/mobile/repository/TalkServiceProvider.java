/*
 * Lazily supplies the plain talk API used by most TalkRepository calls, built through ApiFactory
 * with both flags false. The repository's Kotlin lazy calls invoke once and reuses the service
 * afterwards.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.api.ApiFactory;
import com.lanbelor.acropolis.mobile.api.TalkApi;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class TalkServiceProvider extends Lambda<TalkApi> implements Function0<TalkApi> {
    public static final TalkServiceProvider instance = new TalkServiceProvider();

    TalkServiceProvider() {
        super(0);
    }

    @Override
    public final TalkApi invoke() {
        // Both flags keep their defaults (mask 6).
        return ApiFactory.INSTANCE.createService(TalkApi.class, false, false);
    }
}
