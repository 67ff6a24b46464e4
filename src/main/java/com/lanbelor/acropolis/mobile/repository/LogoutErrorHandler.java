/*
 * A consumer for logout errors: each Throwable is passed to DebugLog under the tag UserRepository,
 * and nothing is rethrown.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.util.DebugLog;

import io.reactivex.functions.Consumer;

final class LogoutErrorHandler<T> implements Consumer<Throwable> {

    public static final LogoutErrorHandler INSTANCE = new LogoutErrorHandler();

    LogoutErrorHandler() {
    }

    @Override
    public final void accept(Throwable e) {
        DebugLog.instance.errorWithThrowable("UserRepository", "Failed logout on server.", e);
    }
}
