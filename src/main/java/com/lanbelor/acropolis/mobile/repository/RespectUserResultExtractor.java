/*
 * Map step that extracts the respect-user ListResult from a Retrofit response, with the same
 * handling as the list and page extractors.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.model.data.RespectUser;

import io.reactivex.functions.Function;
import kotlin.jvm.internal.Intrinsics;
import retrofit2.Response;

final class RespectUserResultExtractor<T, R> implements Function<Response<DefaultResponse<ListResult<RespectUser>>>, ListResult<RespectUser>> {
  public static final RespectUserResultExtractor INSTANCE = new RespectUserResultExtractor<>();

  RespectUserResultExtractor() { }

  @Override
  public final ListResult<RespectUser> apply(Response<DefaultResponse<ListResult<RespectUser>>> it) {
    // Because Retrofit yields a null body on non-success status, the check throws there, and the
    // stream errors instead of emitting.
    DefaultResponse<ListResult<RespectUser>> body = it.body();
    Intrinsics.checkNotNull(body);
    return body.getResult();
  }
}
