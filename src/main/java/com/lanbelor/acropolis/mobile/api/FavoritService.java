/*
 * Declares Retrofit endpoints that add and delete a favorit, each posting a map body. Because the
 * payload is Unit, only the HTTP status and the DefaultResponse envelope show whether the call
 * succeeded.
 */
package com.lanbelor.acropolis.mobile.api;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;

import io.reactivex.Observable;
import kotlin.Unit;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

import java.util.Map;

public interface FavoritService {

    @POST("/mb/v1/favorit/addFavorit")
    Observable<Response<DefaultResponse<Unit>>> addFavorit(@Body Map<String, Object> parameters);

    @POST("/mb/v1/favorit/deleteFavorit")
    Observable<Response<DefaultResponse<Unit>>> deleteFavorit(@Body Map<String, Object> parameters);
}
