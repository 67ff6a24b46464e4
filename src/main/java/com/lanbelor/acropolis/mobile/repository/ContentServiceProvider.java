/*
 * A Kotlin zero-argument function object that supplies a FavoritService from
 * ApiFactory.createService with both flags false; callers share the single INSTANCE.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.api.ApiFactory;
import com.lanbelor.acropolis.mobile.api.FavoritService;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ContentServiceProvider extends Lambda<FavoritService> implements Function0<FavoritService> {

    public static final ContentServiceProvider INSTANCE = new ContentServiceProvider();
    ContentServiceProvider() {
        // The arity 0 given to Lambda agrees with the Function0 interface.
        super(0);
    }

    @Override
    public final FavoritService invoke() {
        // mask 6 leaves both boolean parameters at their default values
        return ApiFactory.INSTANCE.createService(FavoritService.class, false, false);
    }
}
