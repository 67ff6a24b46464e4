package com.lanbelor.acropolis.mobile.view.openclass.authoringtool;

import java.util.concurrent.TimeUnit;

/**
 * The wait is fixed at one second for every stream passed in.
 */
final class DelayOneSecond<T, R> implements d.a.v.i_2<d.a.j_2<Object>, d.a.m<?>> {
    public static final DelayOneSecond INSTANCE = new DelayOneSecond();

    DelayOneSecond() {
    }

    @Override
    public final d.a.m<?> a(d.a.j_2<Object> observable) {
        return observable.p(1L, TimeUnit.SECONDS);
    }
}
