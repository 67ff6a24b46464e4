/*
 * Signals the shared open-class changed subject after each updateOpenClass response, whatever it
 * contains; reading the subject creates it on first use.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;

import io.reactivex.functions.Consumer;
import kotlin.Unit;
import retrofit2.Response;

final class OpenClassUpdatedNotifier implements Consumer<Response<DefaultResponse<Unit>>> {
    public static final OpenClassUpdatedNotifier INSTANCE = new OpenClassUpdatedNotifier();

    @Override
    public void accept(Response<DefaultResponse<Unit>> response) {
        OpenClassRepository.INSTANCE.getChangedSubject().onNext(Unit.INSTANCE);
    }
}
