/*
 * Lazily supplies the talk API built with the first createService flag set to true. TalkRepository
 * wraps the shared instance in a Kotlin lazy, so the service is built on first use by the add and
 * update talk requests and then reused.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.api.ApiFactory;
import com.lanbelor.acropolis.mobile.api.TalkApi;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class AuthedTalkServiceProvider extends Lambda<TalkApi> implements Function0<TalkApi> {
    public static final AuthedTalkServiceProvider instance = new AuthedTalkServiceProvider();

    AuthedTalkServiceProvider() {
        super(0);
    }

    @Override
    public final TalkApi invoke() {
        // The second flag keeps its default (mask 4).
        return ApiFactory.INSTANCE.createService(TalkApi.class, true, false);
    }
}
