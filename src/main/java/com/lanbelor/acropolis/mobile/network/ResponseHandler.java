/*
 * Decorates an Observable of Retrofit results so that HTTP failures and non-success envelope
 * statuses become AppError signals. The flatMap step checks each retrofit2.Response: an
 * unsuccessful HTTP code fails with that code and message, and when status checking is on, the
 * body must be a DefaultResponse whose status is "Success". The transformer then catches any
 * error. When retry is allowed, the error maps to "100401" and credentials are stored, it logs in
 * again and subscribes again to the checked stream. Errors still left after that are logged by
 * ErrorLogger before they reach the subscriber.
 */
package com.lanbelor.acropolis.mobile.network;

import com.lanbelor.acropolis.mobile.error.AppError;
import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.repository.UserRepository;
import com.lanbelor.acropolis.mobile.util.DebugLog;
import com.lanbelor.acropolis.mobile.extensions.ErrorMapperKt;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.functions.Function;

import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

public final class ResponseHandler {
    private static final Observable<?> handleResponse(Observable<?> upstream, final boolean checkStatus, final boolean retryOnTokenError, final Map<String, String> errorCodes) {
        Observable result = upstream.flatMap(new Function<Object, ObservableSource<? extends Object>>() {
            @Override
            public final ObservableSource<? extends Object> apply(Object response) {
                Intrinsics.checkNotNullParameter(response, "response");
                // Values that aren't a retrofit2.Response pass through unchanged.
                if (!(response instanceof retrofit2.Response)) {
                    return Observable.just(response);
                }
                DebugLog debugLog = DebugLog.instance;
                retrofit2.Response httpResponse = (retrofit2.Response) response;
                String tag = "RxCallAdapterFactory";
                debugLog.debug(tag, "Processing response <-- " + httpResponse.raw().request().url());
                // Any status outside 200..299 fails even when checkStatus is off, so @RawResponse
                // Observables still error; e.g. a 404 becomes AppError("404", reason phrase).
                if (!httpResponse.isSuccessful()) {
                    debugLog.warn(tag, "Processing response <-- error: " + httpResponse.code() + ", " + httpResponse.message());
                    String code = String.valueOf(httpResponse.code());
                    String message = httpResponse.message();
                    Intrinsics.checkNotNullExpressionValue(message, "response.message()");
                    return Observable.error(new AppError(code, message));
                } else if (!checkStatus) {
                    return Observable.just(response);
                } else {
                    Object body = httpResponse.body();
                    // A null body or a body of another type becomes null here, so under
                    // checkStatus it fails through the null-body branch below.
                    DefaultResponse defaultResponse = (DefaultResponse) (!(body instanceof DefaultResponse) ? null : body);
                    if (Intrinsics.areEqual(defaultResponse != null ? defaultResponse.getStatus() : null, "Success")) {
                        return Observable.just(response);
                    }
                    AppError appError;
                    if (defaultResponse != null) {
                        debugLog.warn(tag, "Processing response <-- error-body: " + defaultResponse + ", " + errorCodes);
                        // Any status other than "Success", including a null one, is turned into an
                        // AppError using the per-method code map.
                        appError = AppError.factory.fromResponse(defaultResponse, errorCodes);
                    } else {
                        debugLog.warn(tag, "Processing response <-- error-null-body");
                        appError = AppError.factory.ofMessage();
                    }
                    return Observable.error(appError);
                }
            }
        });
        // Retries the upstream once the login token has been refreshed.
        ObservableTransformer specialNext = new ObservableTransformer<Object, Object>() {
            @Override
            public final ObservableSource<Object> apply(final Observable<Object> upstream) {
                Intrinsics.checkNotNullParameter(upstream, "upstream");
                return upstream.onErrorResumeNext(new Function<Throwable, Observable<Object>>() {
                    @Override
                    public final Observable<Object> apply(Throwable it) {
                        Intrinsics.checkNotNullParameter(it, "it");
                        DebugLog debugLog = DebugLog.instance;
                        String tag = "RxCallAdapterFactory";
                        debugLog.debug(tag, "Resume next on " + it);
                        // The error is first reduced to a code string; only "100401" with retry
                        // enabled leads to a re-login, and without stored credentials the error
                        // passes on unchanged.
                        if (retryOnTokenError && Intrinsics.areEqual(ErrorMapperKt.toErrorCode(it), "100401")) {
                            UserRepository userRepository = UserRepository.INSTANCE;
                            if (userRepository.hasCredentials()) {
                                debugLog.debug(tag, "Refresh login token and Retry upstream.");
                                // The inner upstream is the stream before this transformer, so a
                                // second failure after the retry is not caught again, which allows
                                // at most one re-login per subscription; if reLogin fails, its
                                // error replaces the original one.
                                return userRepository.reLogin().andThen(upstream);
                            }
                        }
                        return Observable.error(it);
                    }
                });
            }
        };
        // doOnError comes after the retry step, so an error that a successful retry recovers is
        // never logged; only errors that reach the subscriber are.
        result = result.compose(specialNext).doOnError(ErrorLogger.INSTANCE);
        Intrinsics.checkNotNullExpressionValue(result, "flatMap { response ->\n\n \u2026equest to server. $it\") }");
        return result;
    }

    /**
     * Raw-typed entry point for RxCallAdapterFactory, so it accepts whatever Observable the
     * delegate adapter built.
     */
    public static final Observable adapt(Observable upstream, boolean checkStatus, boolean retryOnTokenError, Map errorCodes) {
        return handleResponse(upstream, checkStatus, retryOnTokenError, errorCodes);
    }
}
