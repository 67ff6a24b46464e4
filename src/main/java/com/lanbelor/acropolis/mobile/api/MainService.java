/*
 * Declares the Retrofit endpoints for the intro data, the live info and the main content list,
 * each emitting the HTTP Response around a DefaultResponse.
 */
package com.lanbelor.acropolis.mobile.api;

import com.lanbelor.acropolis.mobile.model.data.AcroContent;
import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.Intro;
import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.model.data.Live;

import io.reactivex.Observable;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

import java.util.Map;

public interface MainService {

    @POST("/mb/v1/main/getIntro")
    Observable<Response<DefaultResponse<Intro>>> getIntro(@Body Map<String, Object> parameters);

    /**
     * With no body parameter, Retrofit sends this POST with an empty request body.
     */
    @POST("/mb/v1/main/getLiveInfo")
    Observable<Response<DefaultResponse<Live>>> getLiveInfo();

    @POST("/mb/v1/main/getMainAllList")
    Observable<Response<DefaultResponse<ListResult<AcroContent>>>> getMainAllList(@Body Map<String, Object> parameters);
}
