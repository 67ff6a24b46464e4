/*
 * First step of getIntro: extracts the Intro entity from the response and hands it to
 * IntroImageDownloader.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.Intro;

import io.reactivex.functions.Function;
import retrofit2.Response;

/**
 * Map result to intro entity.
 */
final class IntroMapper implements Function<Response<DefaultResponse<Intro>>, Intro> {
    public static final IntroMapper INSTANCE = new IntroMapper();

    @Override
    public final Intro apply(Response<DefaultResponse<Intro>> t) {
        DefaultResponse<Intro> body = t.body();
        // Returns null instead of throwing when the body is missing.
        return body != null ? body.getResult() : null;
    }
}
