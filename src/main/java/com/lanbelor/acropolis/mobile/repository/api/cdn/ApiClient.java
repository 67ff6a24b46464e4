package com.lanbelor.acropolis.mobile.repository.api.cdn;

import com.lanbelor.acropolis.mobile.network.RxCallAdapterFactory;
import com.lanbelor.acropolis.mobile.util.DebugLog;
import com.lanbelor.acropolis.mobile.util.LoggingInterceptor;

import kotlin.jvm.internal.Intrinsics;

import i.x;

import l.n;

/**
 * Process-wide holder: the OkHttp client and Retrofit instance are built once, when the class
 * loads, and shared by every service it creates.
 */
public final class ApiClient {
    public static final ApiClient INSTANCE = new ApiClient();
    /**
     * Bodies are logged only while DebugLog is enabled; otherwise logging is off.
     */
    private static final LoggingInterceptor loggingInterceptor = new LoggingInterceptor(null, 1, null).setLevel(DebugLog.instance.isEnabled() ? i.h0.a_2.BODY : i.h0.a_2.NONE);
    private static final x.b_2 okHttpBuilder = new x.b_2().a(loggingInterceptor);
    private static final n.b_2 retrofitBuilder = new n.b_2().a(RxCallAdapterFactory.Companion.create())
            .b(l.r.a.a_2.d());
    private static final n retrofit = retrofitBuilder.c("https://api.wecandeo.com")
            .g(okHttpBuilder.b())
            .e();

    private ApiClient() {
    }

    /**
     * Every service gets the fixed base address and the RxCallAdapterFactory wrapping below.
     */
    public final <S> S create(Class<S> serviceClass) {
        Intrinsics.checkNotNullParameter(serviceClass, "serviceClass");
        return retrofit.d(serviceClass);
    }
}
