package com.lanbelor.acropolis.mobile.repository.api.cdn;

import com.lanbelor.acropolis.mobile.network.RawResponse;
import com.lanbelor.acropolis.mobile.model.data.cdn.UploadToken;
import com.lanbelor.acropolis.mobile.model.data.cdn.UploadVideoFile;
import com.lanbelor.acropolis.mobile.model.data.cdn.UploadVideoStatus;
import com.lanbelor.acropolis.mobile.model.data.cdn.VideoDetail;
import com.lanbelor.acropolis.mobile.model.data.cdn.VideoEncodedFile;

import io.reactivex.Observable;

import i.d0;
import i.w;

import java.util.ArrayList;

import retrofit2.Response;
import l.s.f_2;
import l.s.l_2;
import l.s.o;
import l.s.q;
import l.s.t;
import l.s.x;

/**
 * Calls returning Observable pass through RxCallAdapterFactory, so each fails unless its body is a
 * DefaultResponse with status "Success".
 */
public interface CdnApi {
    @f_2("/web/v4/uploadToken.json")
    Observable<UploadToken> getUploadToken(@t("key") String key);

    @f_2
    Observable<UploadVideoStatus> getUploadVideoStatus(@x String url, @t("token") String token);

    @f_2("/info/v1/video/detail.json")
    Observable<VideoDetail> getVideoDetail(@t("key") String key, @t("access_key") String accessKey, @t("pkg") String pkg);

    @f_2("/info/v1/video/encodingFiles.json")
    Observable<VideoEncodedFile> getEncodingFiles(@t("key") String key, @t("access_key") String accessKey, @t("pkg") String pkg);

    /**
     * Skips the status check, so any body passes; an unsuccessful HTTP status still fails the
     * call.
     */
    @RawResponse
    @f_2
    Observable<m<d0>> getRawVideoInfo(@x String url);

    @o
    @l_2
    Observable<UploadVideoFile> uploadVideoFile(@x String url, @t("token") String token, @q ArrayList<w.b_2> parts);
}
