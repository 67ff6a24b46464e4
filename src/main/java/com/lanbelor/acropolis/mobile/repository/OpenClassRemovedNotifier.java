/*
 * Signals the shared open-class changed subject once for each response from removeOpenClass,
 * ignoring the response content; reading the subject creates it on first use.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;

import io.reactivex.functions.Consumer;
import kotlin.Unit;
import retrofit2.Response;

final class OpenClassRemovedNotifier implements Consumer<Response<DefaultResponse<Unit>>> {
    public static final OpenClassRemovedNotifier INSTANCE = new OpenClassRemovedNotifier();

    @Override
    public void accept(Response<DefaultResponse<Unit>> response) {
        OpenClassRepository.INSTANCE.getChangedSubject().onNext(Unit.INSTANCE);
    }
}
