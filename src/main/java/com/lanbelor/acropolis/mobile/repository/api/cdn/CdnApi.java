/*
 * Retrofit service description for the CDN's upload and video-info endpoints, created through
 * ApiClient.create. Each call is a Single that sends its request when it is subscribed. Methods
 * with a fixed path resolve against ApiClient's base URL, while @Url methods take an address from
 * the caller.
 */
package com.lanbelor.acropolis.mobile.repository.api.cdn;

import com.lanbelor.acropolis.mobile.network.RawResponse;
import com.lanbelor.acropolis.mobile.model.data.cdn.UploadToken;
import com.lanbelor.acropolis.mobile.model.data.cdn.UploadVideoFile;
import com.lanbelor.acropolis.mobile.model.data.cdn.UploadVideoStatus;
import com.lanbelor.acropolis.mobile.model.data.cdn.VideoDetail;
import com.lanbelor.acropolis.mobile.model.data.cdn.VideoEncodedFile;

import io.reactivex.Single;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import java.util.ArrayList;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * The CDN answers in its own objects, not the app's envelope: Single results pass
 * RxCallAdapterFactory without its status check, and an unsuccessful HTTP status fails the call.
 */
public interface CdnApi {
    @GET("/web/v4/uploadToken.json")
    Single<UploadToken> getUploadToken(@Query("key") String key);

    @GET
    Single<UploadVideoStatus> getUploadVideoStatus(@Url String url, @Query("token") String token);

    @GET("/info/v1/video/detail.json")
    Single<VideoDetail> getVideoDetail(@Query("key") String key, @Query("access_key") String accessKey, @Query("pkg") String pkg);

    @GET("/info/v1/video/encodingFiles.json")
    Single<VideoEncodedFile> getEncodingFiles(@Query("key") String key, @Query("access_key") String accessKey, @Query("pkg") String pkg);

    @RawResponse
    @GET
    Single<Response<ResponseBody>> getRawVideoInfo(@Url String url);

    /**
     * Each element of parts is sent as one multipart form part; the token goes in the query string
     * of the URL the caller supplies.
     */
    @POST
    @Multipart
    Single<UploadVideoFile> uploadVideoFile(@Url String url, @Query("token") String token, @Part ArrayList<MultipartBody.Part> parts);
}
