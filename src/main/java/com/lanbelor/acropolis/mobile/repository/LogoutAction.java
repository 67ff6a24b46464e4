/*
 * An Action that holds an sloToken from construction and saves it through
 * UserRepository.saveSloToken each time run is called.
 */
package com.lanbelor.acropolis.mobile.repository;

import io.reactivex.functions.Action;

final class LogoutAction implements Action {

    final String sloToken;

    LogoutAction(String sloToken) {
        this.sloToken = sloToken;
    }

    @Override
    public final void run() {
        UserRepository.INSTANCE.saveSloToken(sloToken);
    }
}
