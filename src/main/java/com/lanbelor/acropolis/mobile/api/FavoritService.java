package com.lanbelor.acropolis.mobile.api;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;

import d.a.j_2;
import kotlin.Unit;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

import java.util.Map;

/**
 * Both calls return Unit data, so a caller learns only the outcome and gets nothing back to show.
 */
public interface FavoritService {

    @POST("/mb/v1/favorit/addFavorit")
    j_2<Response<DefaultResponse<Unit>>> addFavorit(@Body Map<String, Object> parameters);

    @POST("/mb/v1/favorit/deleteFavorit")
    j_2<Response<DefaultResponse<Unit>>> deleteFavorit(@Body Map<String, Object> parameters);
}
