/*
 * Shared RxJava error consumer that logs each failed request as a warning under the
 * RxCallAdapterFactory tag; ResponseHandler attaches it with doOnError.
 */
package com.lanbelor.acropolis.mobile.network;

import com.lanbelor.acropolis.mobile.util.DebugLog;

final class ErrorLogger<T> implements io.reactivex.functions.Consumer<Throwable> {
    public static final ErrorLogger INSTANCE = new ErrorLogger();

    ErrorLogger() {
    }

    @Override
    public final void accept(Throwable throwable) {
        DebugLog.instance.warn("RxCallAdapterFactory", "Failed request to server. " + throwable);
    }
}
