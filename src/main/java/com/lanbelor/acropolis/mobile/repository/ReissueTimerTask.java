/*
 * Run by a Timer, this task calls UserRepository.initWave once per run.
 */
package com.lanbelor.acropolis.mobile.repository;

import java.util.TimerTask;

public final class ReissueTimerTask extends TimerTask {
    @Override
    public void run() {
        UserRepository.INSTANCE.initWave();
    }
}
