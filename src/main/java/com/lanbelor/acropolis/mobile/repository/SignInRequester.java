/*
 * Turns a SignIn into the sign-in request observable from UserRepository's AuthService, in the
 * ObservableSource shape flatMap takes. Each emission is the whole Retrofit Response, headers
 * included, of the same type AuthHeaderSignInMapper takes.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.SignIn;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import kotlin.Unit;
import retrofit2.Response;

final class SignInRequester<T,R> implements Function<SignIn,ObservableSource<? extends Response<DefaultResponse<Unit>>>> {

    public static final SignInRequester INSTANCE = new SignInRequester();

    SignInRequester() {
    }

    @Override
    public final ObservableSource<? extends Response<DefaultResponse<Unit>>> apply(SignIn it) {
        return UserRepository.INSTANCE.getAuthService().signIn(it);
    }
}
