/*
 * Exposes CDN operations as Singles built on one CdnApi service: getting an upload token,
 * uploading a video, polling upload status, and fetching video details, encoded files or a live
 * playlist. Responses that carry an error code pass through a check, which turns any code other
 * than "None" into an error before later steps run.
 */
package com.lanbelor.acropolis.mobile.repository;

import android.net.Uri;

import com.lanbelor.acropolis.mobile.AcropolisApplication;
import com.lanbelor.acropolis.mobile.repository.api.cdn.ApiClient;
import com.lanbelor.acropolis.mobile.repository.api.cdn.CdnApi;
import com.lanbelor.acropolis.mobile.model.data.cdn.UploadVideoFile;
import com.lanbelor.acropolis.mobile.model.data.cdn.VideoEncodedFile;
import com.lanbelor.acropolis.mobile.util.MultipartFactory;

import java.util.ArrayList;

import io.reactivex.Single;
import okhttp3.MultipartBody;

object VideoCdnRepository {
    /**
     * Created once, when this object is first used, and shared by every call.
     */
    private val service = ApiClient.INSTANCE.create(CdnApi::class.java)

    fun fetchUploadToken(apiKey: String) =
            service.getUploadToken(apiKey).flatMap(UploadTokenCheck)

    fun uploadVideoFile(
            uploadUrl: String,
            token: String,
            folderId: String,
            videoUri: Uri
    ): Single<UploadVideoFile> {
        // Requires the application instance to exist, since the file part reads the video at
        // videoUri through this resolver.
        val contentResolver =
                AcropolisApplication.getInstance().contentResolver

        val parts = ArrayList<MultipartBody.Part>()
        parts.add(MultipartFactory.INSTANCE.createTextPart("folder", folderId))
        parts.add(MultipartFactory.INSTANCE.createFilePart(contentResolver, "videofile", videoUri))

        return service
                .uploadVideoFile(uploadUrl, token, parts)
                .flatMap(UploadVideoFileCheck)
    }

    /**
     * Appends "/status.json" to the upload URL, so "u" becomes "u/status.json". Unlike the other
     * calls, no error-code check is applied to the result.
     */
    fun fetchUploadStatus(uploadUrl: String, token: String) =
            service.getUploadVideoStatus("$uploadUrl/status.json", token)

    fun fetchVideoDetail(apiKey: String, accessKey: String, packageId: String) =
            service.getVideoDetail(apiKey, accessKey, packageId).flatMap(VideoDetailCheck)

    fun fetchEncodedFiles(
            apiKey: String,
            accessKey: String,
            packageId: String
    ): Single<VideoEncodedFile> {
        return service.getEncodingFiles(apiKey, accessKey, packageId)
                .flatMap(VideoEncodedFileCheck)
                .doOnSuccess(EncodedFilesPostProcessor)
    }

    fun fetchLivePlaylist(videoUrl: String): Single<List<VideoEncodedFile.FileList>> =
            service
                    .getRawVideoInfo(videoUrl)
                    .map(PlaylistResponseParser)
                    .map(PlaylistToFileLists(videoUrl))
}
