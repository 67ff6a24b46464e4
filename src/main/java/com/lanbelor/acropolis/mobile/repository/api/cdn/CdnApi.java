package com.lanbelor.acropolis.mobile.repository.api.cdn;

import com.lanbelor.acropolis.mobile.network.RawResponse;
import com.lanbelor.acropolis.mobile.model.data.cdn.UploadToken;
import com.lanbelor.acropolis.mobile.model.data.cdn.UploadVideoFile;
import com.lanbelor.acropolis.mobile.model.data.cdn.UploadVideoStatus;
import com.lanbelor.acropolis.mobile.model.data.cdn.VideoDetail;
import com.lanbelor.acropolis.mobile.model.data.cdn.VideoEncodedFile;

import d.a.j_2;

import i.d0;
import i.w;

import java.util.ArrayList;

import l.m;
import l.s.f_2;
import l.s.l_2;
import l.s.o;
import l.s.q;
import l.s.t;
import l.s.x;

/**
 * Calls returning j_2 pass through RxCallAdapterFactory, so each fails unless its body is a
 * DefaultResponse with status "Success".
 */
public interface CdnApi {
    @f_2("/web/v4/uploadToken.json")
    j_2<UploadToken> getUploadToken(@t("key") String key);

    @f_2
    j_2<UploadVideoStatus> getUploadVideoStatus(@x String url, @t("token") String token);

    @f_2("/info/v1/video/detail.json")
    j_2<VideoDetail> getVideoDetail(@t("key") String key, @t("access_key") String accessKey, @t("pkg") String pkg);

    @f_2("/info/v1/video/encodingFiles.json")
    j_2<VideoEncodedFile> getEncodingFiles(@t("key") String key, @t("access_key") String accessKey, @t("pkg") String pkg);

    /**
     * Skips the status check, so any body passes; an unsuccessful HTTP status still fails the
     * call.
     */
    @RawResponse
    @f_2
    j_2<m<d0>> getRawVideoInfo(@x String url);

    @o
    @l_2
    j_2<UploadVideoFile> uploadVideoFile(@x String url, @t("token") String token, @q ArrayList<w.b_2> parts);
}
