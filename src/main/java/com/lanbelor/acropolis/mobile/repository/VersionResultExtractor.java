/*
 * Unwraps the MobileVersion.Result from a version-check reply, feeding LatestVersionMapper in
 * AuthRepository.fetchLatestVersion.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.MobileVersion;

import io.reactivex.functions.Function;

import kotlin.jvm.internal.Intrinsics;

import retrofit2.Response;

final class VersionResultExtractor<T, R> implements Function<Response<DefaultResponse<MobileVersion.Result>>, MobileVersion.Result> {
    public static final VersionResultExtractor instance = new VersionResultExtractor();

    @Override
    public final MobileVersion.Result apply(Response<DefaultResponse<MobileVersion.Result>> it) {
        Object body = it.body();
        // A reply with no body throws here, so the stream errors and nothing is saved to
        // preferences.
        Intrinsics.checkNotNull(body);
        return (MobileVersion.Result) ((DefaultResponse) body).getResult();
    }
}
