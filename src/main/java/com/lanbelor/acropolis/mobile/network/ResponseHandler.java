package com.lanbelor.acropolis.mobile.network;

import com.lanbelor.acropolis.mobile.error.AppError;
import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.repository.UserRepository;
import com.lanbelor.acropolis.mobile.util.DebugLog;
import com.lanbelor.acropolis.mobile.extensions.ErrorMapperKt;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import d.a.n;
import io.reactivex.functions.Function;

import kotlin.jvm.internal.Intrinsics;

import java.util.Map;

public final class ResponseHandler {
    /**
     * Order matters: status check first, then token retry, then logging, so the retry also sees
     * errors made by the status check.
     */
    private static final Observable<?> handleResponse(Observable<?> upstream, final boolean checkStatus, final boolean retryOnTokenError, final Map<String, String> errorCodes) {
        Observable result = upstream.J(new Function<Object, m<? extends Object>>() {
            @Override
            public final m<? extends Object> a(Object response) {
                Intrinsics.checkNotNullParameter(response, "response");
                // Values that aren't an retrofit2.Response response pass through unchanged.
                if (!(response instanceof retrofit2.Response)) {
                    return Observable.just(response);
                }
                DebugLog debugLog = DebugLog.instance;
                retrofit2.Response httpResponse = (retrofit2.Response) response;
                String tag = "RxCallAdapterFactory";
                debugLog.debug(tag, "Processing response <-- " + httpResponse.g().Z().h());
                // An HTTP failure becomes an AppError carrying the numeric status as a string,
                // even for raw-response methods.
                if (!httpResponse.e()) {
                    debugLog.warn(tag, "Processing response <-- error: " + httpResponse.b() + ", " + httpResponse.f());
                    String code = String.valueOf(httpResponse.b());
                    String message = httpResponse.f();
                    Intrinsics.checkNotNullExpressionValue(message, "response.message()");
                    return Observable.error(new AppError(code, message));
                } else if (!checkStatus) {
                    return Observable.just(response);
                } else {
                    Object body = httpResponse.a();
                    // A body of any other type counts as missing, so with the status check on,
                    // such a method always ends in the default error.
                    DefaultResponse defaultResponse = (DefaultResponse) (!(body instanceof DefaultResponse) ? null : body);
                    // Exact, case-sensitive match; any other status, or none, is an error.
                    if (Intrinsics.areEqual(defaultResponse != null ? defaultResponse.getStatus() : null, "Success")) {
                        return Observable.just(response);
                    }
                    AppError appError;
                    if (defaultResponse != null) {
                        debugLog.warn(tag, "Processing response <-- error-body: " + defaultResponse + ", " + errorCodes);
                        appError = AppError.factory.fromResponse(defaultResponse, errorCodes);
                    } else {
                        debugLog.warn(tag, "Processing response <-- error-null-body");
                        appError = AppError.Factory.createDefault(AppError.factory, null, 1, null);
                    }
                    return Observable.error(appError);
                }
            }
        });
        // Retries the upstream once the login token has been refreshed.
        n specialNext = new n<Object, Object>() {
            @Override
            public final m<Object> a(final Observable<Object> upstream) {
                Intrinsics.checkNotNullParameter(upstream, "upstream");
                // The fallback resubscribes to the upstream without this handler, so a second
                // "100401" after relogin is passed on, not retried again.
                return upstream.d0(new Function<Throwable, Observable<Object>>() {
                    @Override
                    public final Observable<Object> a(Throwable it) {
                        Intrinsics.checkNotNullParameter(it, "it");
                        DebugLog debugLog = DebugLog.instance;
                        String tag = "RxCallAdapterFactory";
                        debugLog.debug(tag, "Resume next on " + it);
                        // Retry needs all three: retry enabled, error code "100401", and stored
                        // credentials; otherwise the original error is re-emitted.
                        if (retryOnTokenError && Intrinsics.areEqual(ErrorMapperKt.toErrorCode(it), "100401")) {
                            UserRepository userRepository = UserRepository.INSTANCE;
                            if (userRepository.hasCredentials()) {
                                debugLog.debug(tag, "Refresh login token and Retry upstream.");
                                // Relogin runs first; the request, including its status check, is
                                // re-sent only after relogin completes.
                                return userRepository.reLogin().b(upstream);
                            }
                        }
                        return Observable.error(it);
                    }
                });
            }
        };
        // Logging comes after the retry step, so a token error that was retried successfully is
        // not logged.
        result = result.j(specialNext).A(ErrorLogger.INSTANCE);
        Intrinsics.checkNotNullExpressionValue(result, "flatMap { response ->\n\n \u2026equest to server. $it\") }");
        return result;
    }

    public static final Observable adapt(Observable upstream, boolean checkStatus, boolean retryOnTokenError, Map errorCodes) {
        return handleResponse(upstream, checkStatus, retryOnTokenError, errorCodes);
    }
}
