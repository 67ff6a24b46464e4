/*
 * Handles account-recovery and version-check calls against a lazily built auth service, plus the
 * auto-login preference. Each request method builds a key-value map from its arguments, calls the
 * service, and maps the reply to its result with a shared extractor. fetchLatestVersion passes the
 * result to LatestVersionMapper, which ranks version codes from parseVersionCode and stores the
 * outcome in AppPreferences; getCachedLatestVersion reads that stored value back. A Request's
 * method chooses the address key, and its type chooses the name key.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.DeviceType;
import com.lanbelor.acropolis.mobile.model.data.FindUser;
import com.lanbelor.acropolis.mobile.model.data.MobileVersion;
import com.lanbelor.acropolis.mobile.api.AuthService;
import com.lanbelor.acropolis.mobile.util.AppPreferences;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class AuthRepository {

    public static final AuthRepository instance = new AuthRepository();

    /**
     * Kotlin's default lazy is synchronized, so the service is created once, on the first
     * getAuthService call.
     */
    private static final Lazy authService = LazyKt.lazy(AuthServiceProvider.instance);

    private AuthRepository() {
    }

    /**
     * Static bridge that lets LatestVersionMapper, in the same package, reach the private parser.
     */
    public static final MobileVersion.Code versionCodeOf(AuthRepository repository, String versionText) {
        return repository.parseVersionCode(versionText);
    }

    public final boolean isAutoLogin() {
        return AppPreferences.isAutoLogin();
    }

    public final void setAutoLogin(boolean isAutoLogin) {
        AppPreferences.setAutoLogin(isAutoLogin);
    }

    private final AuthService getAuthService() {
        return (AuthService) authService.getValue();
    }

    public final Observable<MobileVersion.Latest> fetchLatestVersion() {
        Map param = (Map) MapsKt.mapOf(TuplesKt.to("deviceType", DeviceType.Android));
        // Nothing is sent until subscribed; the saved version is updated as a side effect of the
        // second map.
        Observable fetched = this.getAuthService().getMobileVersion(param).map(VersionResultExtractor.instance).map(LatestVersionMapper.instance);
        return fetched;
    }

    public final Observable<MobileVersion.Latest> getCachedLatestVersion() {
        // Reads preferences on the io scheduler and emits a built-in default when nothing has been
        // stored yet.
        Observable cached = Observable.fromCallable(CachedLatestVersionCall.instance).subscribeOn(Schedulers.io());
        return cached;
    }

    public final Observable<FindUser.AuthNumber> requestAuthNumber(FindUser.Request request) {
        // certType is always sent, even when the method is null.
        Map send = MapsKt.mutableMapOf(TuplesKt.to("certType", request.getMethod()));
        // The number is sent to the address matching the chosen method.
        String method = request.getMethod();
        // The guard matters, because switching on a null String throws NullPointerException.
        if (method != null) {
            switch (method) {
                case "email":
                    send.put("email", request.getMethodNo());
                    break;
                case "sms":
                    send.put("handphone", request.getMethodNo());
                    break;
                default:
                    break;
            }
        }

        String type = request.getType();
        // Unlike the method, type is not null-checked, so a null type throws here; an unknown type
        // adds no name key.
        switch (type) {
            case "id":
                send.put("name", request.getName());
                break;
            case "password":
                send.put("loginId", request.getName());
                break;
            default:
                break;
        }

        Observable issue = this.getAuthService().sendAuthNumber(send).map(AuthNumberExtractor.instance);
        return issue;
    }

    public final Observable<FindUser.AuthNumberConfirmResult> confirmAuthNumber(FindUser.Request request) {
        // certIdentity carries the same address value that requestAuthNumber sent under email or
        // handphone.
        Map confirm = MapsKt.mutableMapOf(TuplesKt.to("certType", request.getMethod()), TuplesKt.to("certIdentity", request.getMethodNo()), TuplesKt.to("certSeq", request.getCertSeq()), TuplesKt.to("certNum", request.getCertNum()));
        String type = request.getType();
        switch (type) {
            case "id":
                confirm.put("name", request.getName());
                break;
            case "password":
                confirm.put("loginId", request.getName());
                break;
            default:
                break;
        }

        Observable confirmed = this.getAuthService().confirmAuthNumber(confirm).map(AuthNumberConfirmExtractor.instance);
        return confirmed;
    }

    public final Completable resetPassword(FindUser findUser, String newPassword) {
        // The reset sends the certSeq and certNum held by findUser together with the new password.
        Map reset = (Map) MapsKt.mapOf(TuplesKt.to("userid", findUser.getUserId()), TuplesKt.to("newPwd", newPassword), TuplesKt.to("certSeq", findUser.getCertSeq()), TuplesKt.to("certNum", findUser.getCertNum()));
        Completable resetCompletable = this.getAuthService().setPasswordReset(reset).ignoreElements();
        return resetCompletable;
    }

    private final MobileVersion.Code parseVersionCode(String versionText) {
        // Null or blank text gives an empty name with all parts 0.
        if (versionText == null || StringsKt.isBlank(versionText)) {
            return new MobileVersion.Code("", 0, 0, 0);
        }

        // Unparsable parts count as -1, missing parts as 0.
        List<String> parts = StringsKt.split(versionText, new String[]{"."}, false, 3);
        // The split keeps at most three parts, with the last holding any remainder: "2.10" gives
        // 2, 10, 0, and "2.x.3.4" gives 2, -1, -1 because "3.4" is not an integer.
        ArrayList<Integer> numbers = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(parts, 10));
        for (String part : parts) {
            Integer number = StringsKt.toIntOrNull(part, 10);
            numbers.add(number != null ? number.intValue() : -1);
        }

        Integer major = CollectionsKt.getOrNull(numbers, 0);
        Integer minor = CollectionsKt.getOrNull(numbers, 1);
        Integer patch = CollectionsKt.getOrNull(numbers, 2);
        // The name keeps the full original text, not a rebuilt string.
        return new MobileVersion.Code(versionText, major != null ? major.intValue() : 0,
                minor != null ? minor.intValue() : 0,
                patch != null ? patch.intValue() : 0);
    }
}
