/*
 * Turns the server's version result into a Latest record and saves it in AppPreferences as a side
 * effect, so getCachedLatestVersion can return it later. It parses the running version 2.2.6, the
 * server's normal version and its force-update version through AuthRepository's parser. It then
 * picks the highest by the codes' own ordering and flags whether the running version ranks below
 * that highest code and below the force version.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.MobileVersion;

import com.lanbelor.acropolis.mobile.util.DebugLog;
import com.lanbelor.acropolis.mobile.util.AppPreferences;

import io.reactivex.functions.Function;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;

final class LatestVersionMapper<T, R> implements Function<MobileVersion.Result, MobileVersion.Latest> {
    public static final LatestVersionMapper instance = new LatestVersionMapper();

    @Override
    public final MobileVersion.Latest apply(MobileVersion.Result result) {
        AuthRepository authRepository = AuthRepository.instance;
        MobileVersion.Code current = AuthRepository.versionCodeOf(authRepository, "2.2.6");
        MobileVersion version = result.getVersion();
        // A missing version object or field parses to the empty code, with all parts 0.
        MobileVersion.Code normal = AuthRepository.versionCodeOf(authRepository, version != null ? version.getVersion() : null);
        MobileVersion forceVersion = result.getVersion();
        MobileVersion.Code force = AuthRepository.versionCodeOf(authRepository, forceVersion != null ? forceVersion.getForceUpdateVersion() : null);
        Comparable highest = ArraysKt.maxOrNull(new MobileVersion.Code[]{current, normal, force});
        // maxOrNull over a three-element array of parsed codes cannot return null, so this check
        // always passes.
        Intrinsics.checkNotNull(highest);
        MobileVersion.Code latestCode = (MobileVersion.Code) highest;
        DebugLog debugLog = DebugLog.INSTANCE;
        debugLog.debug("AuthRepository", "current=" + current + ", normal=" + normal + ", force=" + force + " --> latest=" + latestCode);
        MobileVersion.Latest latest = new MobileVersion.Latest(latestCode.getName(), current.compareTo(latestCode) < 0,
                current.compareTo(force) < 0);
        AppPreferences.setLatestAppVersion(latest);
        debugLog.debug("AuthRepository", "Saved latest app version. " + latest);
        return latest;
    }
}
