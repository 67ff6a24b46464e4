/*
 * Fetches any URL with GET; the @Url argument replaces the base URL, and the body stays an
 * unconverted ResponseBody.
 */
package com.lanbelor.acropolis.mobile.api;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface DynamicUrlService {

    @GET
    @com.lanbelor.acropolis.mobile.network.RawResponse
    Observable<Response<ResponseBody>> fetchUrl(@Url String path);
}
