/*
 * Unwraps one page of entries for getEntries from the participation-list response, returning the
 * body's result field.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.Ideas;
import com.lanbelor.acropolis.mobile.model.data.ListResult;

import java.util.Objects;

import io.reactivex.functions.Function;
import retrofit2.Response;

final class EntryListMapper implements Function<Response<DefaultResponse<ListResult<Ideas.Entry>>>, ListResult<Ideas.Entry>> {
    public static final EntryListMapper INSTANCE = new EntryListMapper();

    @Override
    public final ListResult<Ideas.Entry> apply(Response<DefaultResponse<ListResult<Ideas.Entry>>> it) {
        DefaultResponse<ListResult<Ideas.Entry>> body = it.body();
        // A missing body, as Retrofit gives for an unsuccessful status, throws here and reaches
        // subscribers as onError rather than as an empty page.
        Objects.requireNonNull(body);
        return body.getResult();
    }
}
