/*
 * Retrofit asks this factory for each service method. The factory reads the method's annotations
 * into three settings, gets the stock RxJava2 adapter for the same return type and wraps it. The
 * wrapper's adapt hands each Observable to ResponseHandler along with those settings, and leaves
 * other Rx types as the delegate made them. Instances are made through Companion.create because
 * the constructor is private.
 */
package com.lanbelor.acropolis.mobile.network;

import io.reactivex.Observable;

import kotlin.jvm.internal.Intrinsics;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * Wraps the RxJava call adapter to check the response status, map errors
 * and retry after refreshing the login token.
 */
public final class RxCallAdapterFactory extends retrofit2.CallAdapter.Factory {
    public static final Companion Companion = new Companion();
    /**
     * createWithScheduler makes the delegate subscribe each call on Schedulers.io, so callers need
     * not choose a scheduler for the request itself.
     */
    private final RxJava2CallAdapterFactory delegateFactory = RxJava2CallAdapterFactory.createWithScheduler(io.reactivex.schedulers.Schedulers.io());

    private RxCallAdapterFactory() {
    }

    @Override
    public retrofit2.CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        Intrinsics.checkNotNullParameter(returnType, "returnType");
        Intrinsics.checkNotNullParameter(annotations, "annotations");
        Intrinsics.checkNotNullParameter(retrofit, "retrofit");
        // Defaults are status check on, token retry on and no code map; each recognised annotation
        // turns one setting off or supplies the map, and other annotations are ignored.
        Map errorCodes = null;
        boolean checkStatus = true;
        boolean retryOnTokenError = true;

        for (Annotation annotation : annotations) {
            if (annotation instanceof RawResponse) {
                checkStatus = false;
            } else if (annotation instanceof NoRetry) {
                retryOnTokenError = false;
            } else if (annotation instanceof ErrorCodes) {
                errorCodes = ErrorCodesKt.toMap((ErrorCodes) annotation);
            }
        }

        // Returning null when the delegate declines tells Retrofit to try its next factory, so
        // return types that are not Rx fall through.
        retrofit2.CallAdapter delegateAdapter = delegateFactory.get(returnType, annotations, retrofit);
        if (delegateAdapter != null) {
            Intrinsics.checkNotNullExpressionValue(delegateAdapter, "it");
            return new RxAdapter(delegateAdapter, checkStatus, retryOnTokenError, errorCodes);
        }
        return null;
    }

    /**
     * Keeps the delegate's response type and only decorates the Observable it produces.
     */
    private static final class RxAdapter<R> implements retrofit2.CallAdapter<R, Object> {
        private final boolean checkStatus;
        private final retrofit2.CallAdapter<R, ?> delegateAdapter;
        private final Map<String, String> errorCodes;
        private final boolean retryOnTokenError;

        public RxAdapter(retrofit2.CallAdapter<R, ?> delegateAdapter, boolean checkStatus, boolean retryOnTokenError, Map<String, String> errorCodes) {
            Intrinsics.checkNotNullParameter(delegateAdapter, "delegateAdapter");
            this.delegateAdapter = delegateAdapter;
            this.checkStatus = checkStatus;
            this.retryOnTokenError = retryOnTokenError;
            this.errorCodes = errorCodes;
        }

        @Override
        public Type responseType() {
            // Reporting the delegate's type lets Retrofit pick the body converter as if the
            // wrapper were absent; for Observable<Response<T>> that type is T.
            Type type = this.delegateAdapter.responseType();
            Intrinsics.checkNotNullExpressionValue(type, "delegateAdapter.responseType()");
            return type;
        }

        @Override
        public Object adapt(retrofit2.Call<R> call) {
            Intrinsics.checkNotNullParameter(call, "call");
            Object result = this.delegateAdapter.adapt(call);
            // Only Observable results get the status check and retry; any other type is returned as the
            // delegate built it.
            if (result instanceof Observable) {
                // Items are retrofit2.Response only when the method declares
                // Observable<Response<...>>; for Observable<T> ResponseHandler receives bodies and
                // passes them on, so the envelope check does not apply to them.
                result = ResponseHandler.adapt((Observable) result, this.checkStatus, this.retryOnTokenError, this.errorCodes);
            }
            Intrinsics.checkNotNullExpressionValue(result, "delegateAdapter.adapt(ca\u2026t\n            }\n        }");
            return result;
        }
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * Each call builds a new factory with its own delegate; ApiClient calls it once while
         * building its Retrofit.
         */
        public static RxCallAdapterFactory create() {
            return new RxCallAdapterFactory();
        }
    }
}
