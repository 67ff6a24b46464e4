/*
 * Sends a SignInSLO through UserRepository's AuthService.signInSlo and returns that request's
 * observable of the raw Retrofit Response. This is the shape RxJava flatMap takes, and the
 * response headers stay reachable by later steps.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.SignInSLO;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import kotlin.Unit;
import retrofit2.Response;

final class SloRequester<T,R> implements Function<SignInSLO,ObservableSource<? extends Response<DefaultResponse<Unit>>>> {

    public static final SloRequester INSTANCE = new SloRequester();

    SloRequester() {
    }

    @Override
    public final ObservableSource<? extends Response<DefaultResponse<Unit>>> apply(SignInSLO it) {
        return UserRepository.INSTANCE.getAuthService().signInSlo(it);
    }
}
