/*
 * A TimerTask whose every run calls initWave on the shared UserRepository.
 */
package com.lanbelor.acropolis.mobile.repository;

import java.util.TimerTask;

public final class RefreshTimerTask extends TimerTask {
    @Override
    public void run() {
        UserRepository.INSTANCE.initWave();
    }
}
