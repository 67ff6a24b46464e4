/*
 * flatMap step of updateEntry: takes the multipart parts built by EntryEditParamsCallable and
 * returns the setBlackParticipation request, whose response updateEntry then ignores.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;

import java.util.List;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import kotlin.Unit;
import okhttp3.MultipartBody;
import retrofit2.Response;

final class UpdateEntryMapper implements Function<List<MultipartBody.Part>, ObservableSource<? extends Response<DefaultResponse<Unit>>>> {
    public static final UpdateEntryMapper INSTANCE = new UpdateEntryMapper();

    @Override
    public final ObservableSource<? extends Response<DefaultResponse<Unit>>> apply(List<MultipartBody.Part> tasks) {
        // The service is fetched through the accessor on each call, which triggers its lazy
        // creation on first use.
        return IdeasRepository.accessIdeasService(IdeasRepository.INSTANCE).setBlackParticipation(tasks);
    }

}
