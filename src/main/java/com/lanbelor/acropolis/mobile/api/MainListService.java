/*
 * Declares one Retrofit endpoint for the main content list, which posts a map body and decodes
 * each element as AcroContent; MainService declares the same path with the same types.
 */
package com.lanbelor.acropolis.mobile.api;

import com.lanbelor.acropolis.mobile.model.data.AcroContent;
import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.ListResult;

import io.reactivex.Observable;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

import java.util.Map;

public interface MainListService {

    @POST("/mb/v1/main/getMainAllList")
    Observable<Response<DefaultResponse<ListResult<AcroContent>>>> getMainAllList(@Body Map<String, Object> parameters);
}
