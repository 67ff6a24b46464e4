/*
 * Declares the Retrofit endpoints that list, send and remove messages, each posting a map body.
 * The list decodes each element as Note, and the other calls carry a Unit payload judged by status
 * and envelope.
 */
package com.lanbelor.acropolis.mobile.api;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.model.data.Note;

import io.reactivex.Observable;
import kotlin.Unit;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

import java.util.Map;

public interface MessageService {

    @POST("/mb/v1/message/getMessageList")
    Observable<Response<DefaultResponse<ListResult<Note>>>> getMessageList(@Body Map<String, Object> parameters);

    @POST("/mb/v1/message/sendMessage")
    Observable<Response<DefaultResponse<Unit>>> sendMessage(@Body Map<String, Object> parameters);

    /**
     * Unlike removeMessage below, this posts to the remove-all path; which messages it affects is
     * left to the map parameters and the server.
     */
    @POST("/mb/v1/message/removeAllMessage")
    Observable<Response<DefaultResponse<Unit>>> removeAllMessage(@Body Map<String, Object> parameters);

    @POST("/mb/v1/message/removeMessage")
    Observable<Response<DefaultResponse<Unit>>> removeMessage(@Body Map<String, Object> parameters);
}
