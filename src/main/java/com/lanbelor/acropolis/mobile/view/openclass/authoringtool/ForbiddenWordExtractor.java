/*
 * Maps a forbidden-word lookup response to its result: the parsed body's result is returned, or
 * null when the response has no body; apart from the body, the response is not inspected.
 */
package com.lanbelor.acropolis.mobile.view.openclass.authoringtool;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.ForbiddenWord;

final class ForbiddenWordExtractor<T, R> implements io.reactivex.functions.Function<retrofit2.Response<DefaultResponse<ForbiddenWord>>, ForbiddenWord> {
    public static final ForbiddenWordExtractor INSTANCE = new ForbiddenWordExtractor();

    ForbiddenWordExtractor() {
    }

    @Override
    public final ForbiddenWord apply(retrofit2.Response<DefaultResponse<ForbiddenWord>> response) {
        DefaultResponse<ForbiddenWord> body = response.body();
        if (body != null) {
            return body.getResult();
        }
        return null;
    }
}
