package com.lanbelor.acropolis.mobile.network;

import com.lanbelor.acropolis.mobile.error.AppError;
import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.repository.UserRepository;
import com.lanbelor.acropolis.mobile.util.DebugLog;
import com.lanbelor.acropolis.mobile.extensions.ErrorMapperKt;

import d.a.j_2;
import d.a.m;
import d.a.n;
import d.a.v.i_2;

import g.z.d.k_2;

import java.util.Map;

public final class ResponseHandler {
    /**
     * Order matters: status check first, then token retry, then logging, so the retry also sees
     * errors made by the status check.
     */
    private static final j_2<?> handleResponse(j_2<?> upstream, final boolean checkStatus, final boolean retryOnTokenError, final Map<String, String> errorCodes) {
        j_2 result = upstream.J(new i_2<Object, m<? extends Object>>() {
            @Override
            public final m<? extends Object> a(Object response) {
                k_2.e(response, "response");
                // Values that aren't an l.m response pass through unchanged.
                if (!(response instanceof l.m)) {
                    return j_2.W(response);
                }
                DebugLog debugLog = DebugLog.instance;
                l.m httpResponse = (l.m) response;
                String tag = "RxCallAdapterFactory";
                debugLog.debug(tag, "Processing response <-- " + httpResponse.g().Z().h());
                // An HTTP failure becomes an AppError carrying the numeric status as a string,
                // even for raw-response methods.
                if (!httpResponse.e()) {
                    debugLog.warn(tag, "Processing response <-- error: " + httpResponse.b() + ", " + httpResponse.f());
                    String code = String.valueOf(httpResponse.b());
                    String message = httpResponse.f();
                    k_2.d(message, "response.message()");
                    return j_2.G(new AppError(code, message));
                } else if (!checkStatus) {
                    return j_2.W(response);
                } else {
                    Object body = httpResponse.a();
                    // A body of any other type counts as missing, so with the status check on,
                    // such a method always ends in the default error.
                    DefaultResponse defaultResponse = (DefaultResponse) (!(body instanceof DefaultResponse) ? null : body);
                    // Exact, case-sensitive match; any other status, or none, is an error.
                    if (k_2.a(defaultResponse != null ? defaultResponse.getStatus() : null, "Success")) {
                        return j_2.W(response);
                    }
                    AppError appError;
                    if (defaultResponse != null) {
                        debugLog.warn(tag, "Processing response <-- error-body: " + defaultResponse + ", " + errorCodes);
                        appError = AppError.factory.fromResponse(defaultResponse, errorCodes);
                    } else {
                        debugLog.warn(tag, "Processing response <-- error-null-body");
                        appError = AppError.Factory.createDefault(AppError.factory, null, 1, null);
                    }
                    return j_2.G(appError);
                }
            }
        });
        // Retries the upstream once the login token has been refreshed.
        n specialNext = new n<Object, Object>() {
            @Override
            public final m<Object> a(final j_2<Object> upstream) {
                k_2.e(upstream, "upstream");
                // The fallback resubscribes to the upstream without this handler, so a second
                // "100401" after relogin is passed on, not retried again.
                return upstream.d0(new i_2<Throwable, j_2<Object>>() {
                    @Override
                    public final j_2<Object> a(Throwable it) {
                        k_2.e(it, "it");
                        DebugLog debugLog = DebugLog.instance;
                        String tag = "RxCallAdapterFactory";
                        debugLog.debug(tag, "Resume next on " + it);
                        // Retry needs all three: retry enabled, error code "100401", and stored
                        // credentials; otherwise the original error is re-emitted.
                        if (retryOnTokenError && k_2.a(ErrorMapperKt.toErrorCode(it), "100401")) {
                            UserRepository userRepository = UserRepository.INSTANCE;
                            if (userRepository.hasCredentials()) {
                                debugLog.debug(tag, "Refresh login token and Retry upstream.");
                                // Relogin runs first; the request, including its status check, is
                                // re-sent only after relogin completes.
                                return userRepository.reLogin().b(upstream);
                            }
                        }
                        return j_2.G(it);
                    }
                });
            }
        };
        // Logging comes after the retry step, so a token error that was retried successfully is
        // not logged.
        result = result.j(specialNext).A(ErrorLogger.INSTANCE);
        k_2.d(result, "flatMap { response ->\n\n \u2026equest to server. $it\") }");
        return result;
    }

    public static final j_2 adapt(j_2 upstream, boolean checkStatus, boolean retryOnTokenError, Map errorCodes) {
        return handleResponse(upstream, checkStatus, retryOnTokenError, errorCodes);
    }
}
