/*
 * Map step that takes the ListResult of respect users out of a Retrofit page response and keeps
 * the wrapper rather than only the items.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.model.data.RespectUser;

import io.reactivex.functions.Function;
import kotlin.jvm.internal.Intrinsics;
import retrofit2.Response;

final class RespectUserPageExtractor<T, R> implements Function<Response<DefaultResponse<ListResult<RespectUser>>>, ListResult<RespectUser>> {
  public static final RespectUserPageExtractor INSTANCE = new RespectUserPageExtractor<>();

  RespectUserPageExtractor() { }

  @Override
  public final ListResult<RespectUser> apply(Response<DefaultResponse<ListResult<RespectUser>>> it) {
    // body() is null for non-success HTTP codes, which makes the check throw and turns the
    // response into a stream error.
    DefaultResponse<ListResult<RespectUser>> body = it.body();
    Intrinsics.checkNotNull(body);
    return body.getResult();
  }
}
