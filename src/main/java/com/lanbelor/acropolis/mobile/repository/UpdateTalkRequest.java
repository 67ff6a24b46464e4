/*
 * Sends the edit body built by UpdateTalkMapper through setTalk on the authenticated talk service.
 * TalkRepository.updateTalk flatMaps into the returned observable, whose response then drives the
 * change or error notifications.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import kotlin.Unit;
import okhttp3.MultipartBody;
import retrofit2.Response;

import java.util.ArrayList;

final class UpdateTalkRequest<T, R> implements Function<ArrayList<MultipartBody.Part>, ObservableSource<? extends Response<DefaultResponse<Unit>>>> {
    public static final UpdateTalkRequest instance = new UpdateTalkRequest();

    UpdateTalkRequest() {
    }

    @Override
    public final ObservableSource<? extends Response<DefaultResponse<Unit>>> apply(ArrayList<MultipartBody.Part> it) {
        return TalkRepository.getAuthedTalkService(TalkRepository.instance).setTalk(it);
    }
}
