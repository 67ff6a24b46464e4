/*
 * Supplies the stored latest-version record for AuthRepository.getCachedLatestVersion.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.MobileVersion;

import com.lanbelor.acropolis.mobile.util.AppPreferences;

import java.util.concurrent.Callable;

final class CachedLatestVersionCall<V> implements Callable<MobileVersion.Latest> {
    public static final CachedLatestVersionCall instance = new CachedLatestVersionCall();

    @Override
    public final MobileVersion.Latest call() {
        MobileVersion.Latest latest = AppPreferences.getLatestAppVersion();
        // Until a fetch has saved a value, this reports 2.2.6, the same text LatestVersionMapper
        // treats as the running version, with both flags false.
        return latest == null ? new MobileVersion.Latest("2.2.6", false, false) : latest;
    }
}
