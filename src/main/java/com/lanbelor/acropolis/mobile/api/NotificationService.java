/*
 * Declares the Retrofit endpoints that list notifications and remove one or all of them, each
 * posting a map body. Removal calls carry a Unit payload, so their success shows only in the
 * status and envelope.
 */
package com.lanbelor.acropolis.mobile.api;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.model.data.Notification;

import io.reactivex.Observable;
import kotlin.Unit;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;

import java.util.Map;

public interface NotificationService {

    @POST("/mb/v1/notification/removeNotification")
    Observable<Response<DefaultResponse<Unit>>> removeNotification(@Body Map<String, Object> parameters);

    /**
     * This posts to the separate remove-all path, and any filtering rests on the map parameters
     * and the server.
     */
    @POST("/mb/v1/notification/removeNotificationAll")
    Observable<Response<DefaultResponse<Unit>>> removeNotificationAll(@Body Map<String, Object> parameters);

    @POST("/mb/v1/notification/getNotificationList")
    Observable<Response<DefaultResponse<ListResult<Notification>>>> getNotificationList(@Body Map<String, Object> parameters);
}
