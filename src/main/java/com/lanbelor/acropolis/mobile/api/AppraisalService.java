/*
 * Declares the Retrofit endpoints that list, add and remove appraisals, each posting a key-value
 * map as the JSON body. Each returns an Observable of the whole HTTP Response, so a non-2xx status
 * arrives as a normal item rather than an error, and callers must check it along with the
 * DefaultResponse envelope.
 */
package com.lanbelor.acropolis.mobile.api;

import com.lanbelor.acropolis.mobile.model.data.Appraisal;
import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.ListResult;

import io.reactivex.Observable;
import kotlin.Unit;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

import java.util.Map;

public interface AppraisalService {

    @POST("/mb/v1/appraisal/appraisalList")
    Observable<Response<DefaultResponse<ListResult<Appraisal>>>> getAppraisalList(@Body Map<String, Object> parameters);

    @POST("/mb/v1/appraisal/removeAppraisal")
    Observable<Response<DefaultResponse<Unit>>> removeAppraisal(@Body Map<String, Object> parameters);

    @POST("/mb/v1/appraisal/addAppraisal")
    Observable<Response<DefaultResponse<Unit>>> addAppraisal(@Body Map<String, Object> parameters);

}
