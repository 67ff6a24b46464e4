package com.lanbelor.acropolis.mobile.network;

import d.a.j_2;

import g.z.d.k_2;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Map;

import l.n;
import l.q.a.h_2;

/**
 * Wraps the RxJava call adapter to check the response status, map errors
 * and retry after refreshing the login token.
 */
public final class RxCallAdapterFactory extends l.c_2.a_2 {
    public static final Companion Companion = new Companion();
    /**
     * Everything the wrapper adds sits on top of this delegate's own adaptation.
     */
    private final h_2 delegateFactory = h_2.d(d.a.b0.a_2.b());

    private RxCallAdapterFactory() {
    }

    @Override
    public l.c_2<?, ?> a(Type returnType, Annotation[] annotations, n retrofit) {
        k_2.e(returnType, "returnType");
        k_2.e(annotations, "annotations");
        k_2.e(retrofit, "retrofit");
        // Defaults when a method has none of the annotations: check status, retry on token error,
        // no error code map.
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

        // A null delegate means the return type isn't supported here; returning null lets Retrofit
        // try other factories.
        l.c_2 delegateAdapter = delegateFactory.a(returnType, annotations, retrofit);
        if (delegateAdapter != null) {
            k_2.d(delegateAdapter, "it");
            return new RxAdapter(delegateAdapter, checkStatus, retryOnTokenError, errorCodes);
        }
        return null;
    }

    /**
     * Keeps the delegate's response type and only decorates the j_2 it produces.
     */
    private static final class RxAdapter<R> implements l.c_2<R, Object> {
        private final boolean checkStatus;
        private final l.c_2<R, ?> delegateAdapter;
        private final Map<String, String> errorCodes;
        private final boolean retryOnTokenError;

        public RxAdapter(l.c_2<R, ?> delegateAdapter, boolean checkStatus, boolean retryOnTokenError, Map<String, String> errorCodes) {
            k_2.e(delegateAdapter, "delegateAdapter");
            this.delegateAdapter = delegateAdapter;
            this.checkStatus = checkStatus;
            this.retryOnTokenError = retryOnTokenError;
            this.errorCodes = errorCodes;
        }

        @Override
        public Type a() {
            Type type = this.delegateAdapter.a();
            k_2.d(type, "delegateAdapter.responseType()");
            return type;
        }

        @Override
        public Object b(l.b_2<R> call) {
            k_2.e(call, "call");
            Object result = this.delegateAdapter.b(call);
            // Only j_2 results get the status check and retry; any other type is returned as the
            // delegate built it.
            if (result instanceof j_2) {
                result = ResponseHandler.adapt((j_2) result, this.checkStatus, this.retryOnTokenError, this.errorCodes);
            }
            k_2.d(result, "delegateAdapter.adapt(ca\u2026t\n            }\n        }");
            return result;
        }
    }

    public static final class Companion {
        /**
         * Instances are made only through create.
         */
        private Companion() {
        }

        public final RxCallAdapterFactory create() {
            return new RxCallAdapterFactory();
        }
    }
}
