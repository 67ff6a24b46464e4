/*
 * Declares the Retrofit endpoints for sign-in, SLO sign-in, auth number sending and confirming,
 * logout, mobile version lookup, password reset, and device, push-token and language registration.
 * Most return an Observable emitting the raw HTTP Response around a DefaultResponse. The device,
 * push-token and language calls return a Call, which does nothing until the caller executes or
 * enqueues it.
 */
package com.lanbelor.acropolis.mobile.api;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.FindUser;
import com.lanbelor.acropolis.mobile.model.data.MobileVersion;
import com.lanbelor.acropolis.mobile.model.data.SignIn;
import com.lanbelor.acropolis.mobile.model.data.SignInSLO;

import io.reactivex.Observable;
import kotlin.Unit;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

import java.util.Map;

public interface AuthService {

    /**
     * The body is a SignInSLO object serialized by the converter instead of a map, and its Unit
     * payload leaves only the status and envelope to inspect.
     */
    @POST("/mb/v1/ssoagent/signinSLO")
    Observable<Response<DefaultResponse<Unit>>> signInSlo(@Body SignInSLO intent);

    /**
     * Marked NoRetry, as are logout, getMobileVersion and getMemberInfoPublic, so any interceptor
     * or adapter that reads that marker treats these calls differently.
     */
    @com.lanbelor.acropolis.mobile.network.NoRetry
    @POST("/mb/v1/auth/signin")
    Observable<Response<DefaultResponse<Unit>>> signIn(@Body SignIn signIn);

    /**
     * setDeviceUuid, setFcmToken and setLanguage return a plain Call, so they run through Call
     * execution rather than the Observable path.
     */
    @POST("/mb/v1/auth/setDeviceUuid")
    Call<DefaultResponse<Unit>> setDeviceUuid(@Body Map<String, Object> parameters);

    @POST("/mb/v1/auth/sendAuthNumber")
    Observable<Response<DefaultResponse<FindUser.AuthNumber>>> sendAuthNumber(@Body Map<String, Object> parameters);

    @POST("/mb/v1/auth/authNumberConfirm")
    Observable<Response<DefaultResponse<FindUser.AuthNumberConfirmResult>>> confirmAuthNumber(@Body Map<String, Object> parameters);

    @POST("/mb/v1/auth/logout")
    @com.lanbelor.acropolis.mobile.network.NoRetry
    Observable<Response<DefaultResponse<Unit>>> logout(@Body Map<String, Object> parameters);

    /**
     * Like setDeviceUuid, a returned Call can be executed or enqueued only once, and a repeat
     * attempt needs clone().
     */
    @POST("/mb/v1/auth/setFcmToken")
    Call<DefaultResponse<Unit>> setFcmToken(@Body Map<String, Object> parameters);

    @com.lanbelor.acropolis.mobile.network.NoRetry
    @POST("/mb/v1/auth/getMobileVersion")
    Observable<Response<DefaultResponse<MobileVersion.Result>>> getMobileVersion(@Body Map<String, Object> parameters);

    @POST("/mb/v1/auth/setLanguage")
    Call<DefaultResponse<Unit>> setLanguage(@Body Map<String, Object> parameters);

    @POST("/mb/v1/auth/setPassrowdReset")
    Observable<Response<DefaultResponse<Unit>>> setPasswordReset(@Body Map<String, Object> parameters);
}
