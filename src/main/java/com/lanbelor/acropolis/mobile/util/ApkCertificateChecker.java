/*
 * Runs an app authentication request through the MasAuth library and reports its result code as an
 * integer. isValidApk builds a cold Observable, so each subscription creates its own
 * CertificateAuthSource, which starts a MasAuth request and hands it a listener holding that
 * subscription's emitter. The listener pushes any non-success result code into the stream and
 * completes it. Each pushed code is logged by ResultLogger and then mapped through
 * compatResultCode.
 */
package com.lanbelor.acropolis.mobile.util;

import android.content.Context;

import com.eldelor.coreshield.coremas.ICoreMasListener;
import com.eldelor.coreshield.coremas.MasAuth;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 위변조된 APK가 아닌지 확인합니다.
 */

public final class ApkCertificateChecker {
    public static final ApkCertificateChecker INSTANCE = new ApkCertificateChecker();

    private ApkCertificateChecker() {}

    @NotNull
    public static Observable<Integer> isValidApk(@NotNull Context context) {
        // Steps run in this order: the source emits a raw code string, doOnNext logs it, and map
        // converts it with compatResultCode. subscribeOn(io) moves the MasAuth start call off the
        // subscribing thread.
        Observable<Integer> result = Observable
                .create(new CertificateAuthSource<>(context))
                .doOnNext(ResultLogger.INSTANCE)
                .map(new FunctionWrapper(resultCode -> compatResultCode((String) resultCode)))
                .subscribeOn(Schedulers.io())
                ;
        return result;
    }

    private static final class ResultLogger<T> implements Consumer<String> {
        public static final ResultLogger INSTANCE = new ResultLogger();

        @Override
        public final void accept(String value) {
            DebugLog.INSTANCE.info("ApkCertificateChecker", "Certificated result code is " + value);
        }
    }

    private static final class CertificateAuthSource<T> implements ObservableOnSubscribe<String> {
        private final Context context;

        CertificateAuthSource(Context context) {
            this.context = context;
        }

        @Override
        public final void subscribe(@NotNull ObservableEmitter<String> emitter) {
            // The endpoint comes from the system property acropolis.mas.url when it is set,
            // otherwise from the built-in default. The listener gets this subscription's emitter,
            // so results reach only this subscriber.
            new MasAuth().start(context, new AuthResultListener(emitter), System.getProperty("acropolis.mas.url", "https://auth.service.example:8443/"));
        }

        private static final class AuthResultListener implements ICoreMasListener {
            private final ObservableEmitter emitter;

            AuthResultListener(ObservableEmitter emitter) {
                this.emitter = emitter;
            }

            @Override
            public void onCoreMasResult(JSONObject jsonObject) {
                try {
                    // getString throws JSONException if resultCode is missing, and the catch below
                    // rethrows it unchanged out of the listener callback.
                    String resultCode = jsonObject.getString("resultCode");
                    switch (resultCode) {
                        case "AMM0100":
                            // Success App Authentication
                            DebugLog.INSTANCE.info("ApkCertificateChecker", "Success app authentication.");
                            break;
                        // Any code other than AMM0100 is emitted as is, and the stream is then
                        // completed.
                        default:
                            emitter.onNext(resultCode);
                            emitter.onComplete();
                    }
                } catch (Throwable thrown) {
                    throw rethrow(thrown);
                }
            }

            // Rethrows a checked exception (e.g. JSONException) without declaring it.
            @SuppressWarnings("unchecked")
            private static <E extends Throwable> RuntimeException rethrow(Throwable thrown) throws E {
                // The cast to E is erased at run time, so the original Throwable is thrown
                // unchanged. Callers write "throw rethrow(...)" only to satisfy the compiler,
                // since this method never returns normally.
                throw (E) thrown;
            }
        }
    }

    /**
     * Maps raw codes to 1, 2, 3 or 4. AMM0100, AMM0300 and ammpass give 1. AMM0319 and AMM0329
     * break out of the switch and reach the final return 2. AD01F01 to AD01F08 give 4. Any other
     * code, for example AMM0500, gives 3.
     */
    private static int compatResultCode(String resultCode) {
        switch (resultCode) {
            case "AMM0100": // Success App Authentication
            case "AMM0300":
            case "ammpass":
                return 1;
            case "AMM0319":
            case "AMM0329":
                break;
            case "AD01F01":
            case "AD01F02":
            case "AD01F03":
            case "AD01F04":
            case "AD01F05":
            case "AD01F06":
            case "AD01F07":
            case "AD01F08":
                return 4;
            default:
                return 3;
        }
        return 2;
    }
}
