/*
 * Sends a piece of text under the text key to the forbidden-word check and returns the full
 * response unchanged, so the caller reads the outcome from the DefaultResponse itself.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.ForbiddenWord;
import com.lanbelor.acropolis.mobile.api.ApiFactory;
import com.lanbelor.acropolis.mobile.api.ForbiddenWordService;

import io.reactivex.Observable;

import kotlin.TuplesKt;
import kotlin.collections.MapsKt;

import java.util.Map;

import retrofit2.Response;

public final class ForbiddenWordRepository {

    public static final ForbiddenWordRepository instance = new ForbiddenWordRepository();

    /**
     * Created once at class load and shared by every call.
     */
    private static final ForbiddenWordService service = ApiFactory.INSTANCE.createService(ForbiddenWordService.class, false, false);

    private ForbiddenWordRepository() {
    }

    public final Observable<Response<DefaultResponse<ForbiddenWord>>> findForbiddenWord(String word) {
        Map param = (Map) MapsKt.mapOf(TuplesKt.to("text", word));
        return service.checkForbiddenWord(param);
    }
}
