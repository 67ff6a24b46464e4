package com.lanbelor.acropolis.mobile.repository;

import io.reactivex.functions.Consumer;

final class DefaultErrorHandler<T> implements Consumer<Throwable> {
    public static final DefaultErrorHandler INSTANCE = new DefaultErrorHandler();
    DefaultErrorHandler() { }

    /**
     * Any error of any kind ends the local session, and nothing is logged first.
     */
    @Override
    public final void accept(Throwable it) {
        // logoutLocal with its first parameter left at the default value
        UserRepository.INSTANCE.logoutLocal();
    }
}
