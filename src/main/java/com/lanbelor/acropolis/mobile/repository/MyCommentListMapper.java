/*
 * Unwraps the ListResult of MyPage.Comment held as the result of a Retrofit response's
 * DefaultResponse body.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.model.data.MyPage;

import io.reactivex.functions.Function;
import kotlin.jvm.internal.Intrinsics;
import retrofit2.Response;

final class MyCommentListMapper<T,R> implements Function<Response<DefaultResponse<ListResult<MyPage.Comment>>>, ListResult<MyPage.Comment>> {

    public static final MyCommentListMapper INSTANCE = new MyCommentListMapper();

    MyCommentListMapper() {
    }

    @Override
    public final ListResult<MyPage.Comment> apply(Response<DefaultResponse<ListResult<MyPage.Comment>>> it) {
        Object body = it.body();
        // checkNotNull throws NullPointerException on the null body Retrofit gives for
        // unsuccessful responses, failing the stream instead of passing null on.
        Intrinsics.checkNotNull(body);
        return (ListResult) ((DefaultResponse) body).getResult();
    }
}
