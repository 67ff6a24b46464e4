/*
 * A zero-argument Kotlin function object whose invoke returns a MemberService created by
 * ApiFactory.createService with both flags false, through one shared INSTANCE.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.api.ApiFactory;
import com.lanbelor.acropolis.mobile.api.MemberService;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class RespectServiceProvider extends Lambda<MemberService> implements Function0<MemberService> {

    public static final RespectServiceProvider INSTANCE = new RespectServiceProvider();

    RespectServiceProvider() {
        // Lambda is given arity 0 to match Function0.
        super(0);
    }

    @Override
    public final MemberService invoke() {
        // mask 6 leaves both boolean parameters at their default values
        return ApiFactory.INSTANCE.createService(MemberService.class, false, false);
    }
}
