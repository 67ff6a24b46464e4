/*
 * Feeds pairs of latest and forced versions through LatestVersionMapper and checks the flags on
 * the MobileVersion.Latest it returns. StandIns.start runs once before all tests.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.StandIns;
import com.lanbelor.acropolis.mobile.model.data.MobileVersion;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The update rule of the version check: the app is 2.2.6. */
@RunWith(RobolectricTestRunner.class)
public class LatestVersionMapperTest {
    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    private static MobileVersion.Latest latest(String version, String force) {
        return LatestVersionMapper.instance.apply(new MobileVersion.Result(new MobileVersion(version, force)));
    }

    @Test
    public void newerVersionAsksForAnOptionalUpdate() {
        // 2.10.0 counts as newer than 2.2.6 only if parts compare as numbers (10 > 2), not as
        // text. Forced 2.0.0 is below the app, so no force.
        MobileVersion.Latest latest = latest("2.10.0", "2.0.0");
        assertEquals("2.10.0", latest.getVersionName());
        assertTrue(latest.isNewVersion());
        assertFalse(latest.isForce());
    }

    @Test
    public void forcedVersionAboveTheAppForcesTheUpdate() {
        // Forced 2.2.7 is above 2.2.6, so isForce holds as well as isNewVersion.
        MobileVersion.Latest latest = latest("2.3.0", "2.2.7");
        assertTrue(latest.isNewVersion());
        assertTrue(latest.isForce());
    }

    @Test
    public void sameOrMissingVersionAsksForNothing() {
        assertFalse(latest("2.2.6", "2.2.6").isNewVersion());
        // Null latest and forced versions give no update instead of an error.
        assertFalse(latest(null, null).isNewVersion());
    }
}
