/*
 * An error consumer that logs a failed leave-Talk request through DebugLog under the tag
 * UserRepository. It rethrows nothing, so the failure ends in the log.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.util.DebugLog;

import io.reactivex.functions.Consumer;

final class LeaveTalkErrorHandler<T> implements Consumer<Throwable> {
    public static final LeaveTalkErrorHandler INSTANCE = new LeaveTalkErrorHandler();
    LeaveTalkErrorHandler() { }

    @Override
    public final void accept(Throwable e) {
        DebugLog.instance.errorWithThrowable("UserRepository", "Failed to leave Talk on server.", e);
    }
}
