package com.lanbelor.acropolis.mobile.repository;

import io.reactivex.functions.Consumer;

final class RefreshErrorHandler<T> implements Consumer<Throwable> {

    public static final RefreshErrorHandler INSTANCE = new RefreshErrorHandler();

    RefreshErrorHandler() {
    }

    /**
     * A failed refresh ends the local session whatever the error, and the error is not logged.
     */
    @Override
    public final void accept(Throwable it) {
        // logoutLocal with its first parameter left at the default value
        UserRepository.INSTANCE.logoutLocal(true);
    }
}
