/*
 * Singleton that builds one Retrofit instance for the CDN when the class loads and hands out
 * service proxies from it. Requests go through OkHttp, with body-level logging only while DebugLog
 * is enabled; results pass through RxCallAdapterFactory, and bodies are parsed with Gson. The base
 * URL comes from the acropolis.cdn.url system property, with a built-in fallback.
 */
package com.lanbelor.acropolis.mobile.repository.api.cdn;

import com.lanbelor.acropolis.mobile.network.RxCallAdapterFactory;
import com.lanbelor.acropolis.mobile.util.DebugLog;
import okhttp3.logging.HttpLoggingInterceptor;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public final class ApiClient {
    public static final ApiClient INSTANCE = new ApiClient();
    /**
     * The level is chosen once when the class loads; enabling DebugLog later leaves logging off.
     */
    private static final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor().setLevel(DebugLog.instance.isEnabled() ? HttpLoggingInterceptor.Level.BODY : HttpLoggingInterceptor.Level.NONE);
    private static final OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder().addInterceptor(loggingInterceptor);
    private static final Retrofit.Builder retrofitBuilder = new Retrofit.Builder().addCallAdapterFactory(RxCallAdapterFactory.Companion.create())
            .addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create());
    private static final Retrofit retrofit = retrofitBuilder.baseUrl(System.getProperty("acropolis.cdn.url", "https://api.wecandeo.com"))
            .client(okHttpBuilder.build())
            .build();

    private ApiClient() {
    }

    public final <S> S create(Class<S> serviceClass) {
        Intrinsics.checkNotNullParameter(serviceClass, "serviceClass");
        return retrofit.create(serviceClass);
    }
}
