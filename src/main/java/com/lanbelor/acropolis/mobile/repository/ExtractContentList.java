/*
 * First map step of getMainTalkList. It takes the Retrofit response and requires a non-null body
 * through checkNotNull, so a null body fails the stream. It returns the wrapped ListResult of
 * AcroContent, which ToTalkList then converts to talks.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.AcroContent;
import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.ListResult;

import io.reactivex.functions.Function;
import kotlin.jvm.internal.Intrinsics;
import retrofit2.Response;

final class ExtractContentList<T, R> implements Function<Response<DefaultResponse<ListResult<AcroContent>>>, ListResult<AcroContent>> {
    public static final ExtractContentList instance = new ExtractContentList();

    ExtractContentList() {
    }

    @Override
    public final ListResult<AcroContent> apply(Response<DefaultResponse<ListResult<AcroContent>>> it) {
        Object body = it.body();
        Intrinsics.checkNotNull(body);
        return (ListResult) ((DefaultResponse) body).getResult();
    }
}
