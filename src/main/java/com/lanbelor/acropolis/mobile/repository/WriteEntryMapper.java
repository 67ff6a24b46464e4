/*
 * flatMap step of createEntry: sends the parts filled by EntryWriteParamsBuilder through
 * addBlackParticipation and returns that request as the inner source.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;

import java.util.List;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import kotlin.Unit;
import okhttp3.MultipartBody;
import retrofit2.Response;

final class WriteEntryMapper implements Function<List<MultipartBody.Part>, ObservableSource<? extends Response<DefaultResponse<Unit>>>> {
    public static final WriteEntryMapper INSTANCE = new WriteEntryMapper();

    @Override
    public final ObservableSource<? extends Response<DefaultResponse<Unit>>> apply(List<MultipartBody.Part> tasks) {
        // Retrofit's Rx calls are cold, so the request goes out only when flatMap subscribes to
        // the returned source.
        return IdeasRepository.accessIdeasService(IdeasRepository.INSTANCE).addBlackParticipation(tasks);
    }
}
