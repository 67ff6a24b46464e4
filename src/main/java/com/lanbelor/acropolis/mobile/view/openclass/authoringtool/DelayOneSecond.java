/*
 * Repeat handler for repeatWhen: each completion of the polled source is delayed by one second, so
 * the status request is resubscribed a second after it finishes.
 */
package com.lanbelor.acropolis.mobile.view.openclass.authoringtool;

import java.util.concurrent.TimeUnit;

final class DelayOneSecond<T, R> implements io.reactivex.functions.Function<io.reactivex.Observable<Object>, io.reactivex.ObservableSource<?>> {
    public static final DelayOneSecond INSTANCE = new DelayOneSecond();

    DelayOneSecond() {
    }

    @Override
    public final io.reactivex.ObservableSource<?> apply(io.reactivex.Observable<Object> observable) {
        return observable.delay(1L, TimeUnit.SECONDS);
    }
}
