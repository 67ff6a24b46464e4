/*
 * Unwraps the talk detail in getTalkDetail before RecordCommentCount sees it. A null response body
 * makes checkNotNull throw, so the observable errors instead of emitting; otherwise the
 * DefaultResponse result is cast to TalkDetail.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.TalkDetail;

import io.reactivex.functions.Function;
import kotlin.jvm.internal.Intrinsics;
import retrofit2.Response;

final class ExtractTalkDetail<T, R> implements Function<Response<DefaultResponse<TalkDetail>>, TalkDetail> {
    public static final ExtractTalkDetail instance = new ExtractTalkDetail();

    ExtractTalkDetail() {
    }

    @Override
    public final TalkDetail apply(Response<DefaultResponse<TalkDetail>> it) {
        Object body = it.body();
        Intrinsics.checkNotNull(body);
        return (TalkDetail) ((DefaultResponse) body).getResult();
    }
}
