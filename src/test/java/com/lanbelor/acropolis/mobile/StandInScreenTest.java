package com.lanbelor.acropolis.mobile;

import org.junit.After;
import org.junit.BeforeClass;

/**
 * Base of the tests that start screens against the stand-ins: the stand-ins are started once, and
 * every test ends with its screens closed (StandIns.endActivities).
 */
public abstract class StandInScreenTest {
    @BeforeClass
    public static void standIns() {
        StandIns.start();
    }

    @After
    public void endTest() {
        StandIns.endActivities();
    }
}
