/*
 * Turns a list of multipart parts into the add-talk network call on the authenticated talk
 * service. TalkRepository.addTalk uses the shared instance as its flatMap step, right after
 * TalkApplicationMapper builds the parts.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import kotlin.Unit;
import okhttp3.MultipartBody;
import retrofit2.Response;

import java.util.ArrayList;

final class AddTalkRequest<T, R> implements Function<ArrayList<MultipartBody.Part>, ObservableSource<? extends Response<DefaultResponse<Unit>>>> {
    public static final AddTalkRequest instance = new AddTalkRequest();

    AddTalkRequest() {
    }

    @Override
    public final ObservableSource<? extends Response<DefaultResponse<Unit>>> apply(ArrayList<MultipartBody.Part> it) {
        return TalkRepository.getAuthedTalkService(TalkRepository.instance).addTalk(it);
    }
}
