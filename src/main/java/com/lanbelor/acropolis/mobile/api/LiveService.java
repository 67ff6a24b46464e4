/*
 * Declares one Retrofit endpoint that records live member history by posting a map body; its Unit
 * payload leaves only the status and envelope to check.
 */
package com.lanbelor.acropolis.mobile.api;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;

import io.reactivex.Observable;
import kotlin.Unit;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

import java.util.Map;

public interface LiveService {

    @POST("/mb/v1/live/setLiveMemberHistory")
    Observable<Response<DefaultResponse<Unit>>> setLiveMemberHistory(@Body Map<String, Object> parameters);
}
