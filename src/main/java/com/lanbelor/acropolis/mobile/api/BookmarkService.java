/*
 * Declares one Retrofit endpoint that sets a bookmark from a map body and emits the HTTP Response
 * carrying the resulting Bookmark inside a DefaultResponse.
 */
package com.lanbelor.acropolis.mobile.api;

import com.lanbelor.acropolis.mobile.model.data.Bookmark;
import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;

import io.reactivex.Observable;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

import java.util.Map;

public interface BookmarkService {

    @POST("/mb/v1/bookmark/setBookmark")
    Observable<Response<DefaultResponse<Bookmark>>> setBookmark(@Body Map<String, Object> parameters);
}
