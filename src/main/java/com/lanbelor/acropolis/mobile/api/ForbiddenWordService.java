/*
 * Posts the given parameters to the common word check endpoint and emits the HTTP Response, whose
 * DefaultResponse holds a ForbiddenWord result.
 */
package com.lanbelor.acropolis.mobile.api;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.ForbiddenWord;

import io.reactivex.Observable;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

import java.util.Map;

public interface ForbiddenWordService {

    @POST("/mb/v1/common/checkWord")
    Observable<Response<DefaultResponse<ForbiddenWord>>> checkForbiddenWord(@Body Map<String, Object> parameters);

}
