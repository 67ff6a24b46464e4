/*
 * Map step that unwraps a Retrofit response of respect users and returns the ListResult, ready for
 * mappers such as RespectedUserMapper.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.model.data.RespectUser;

import io.reactivex.functions.Function;
import kotlin.jvm.internal.Intrinsics;
import retrofit2.Response;

final class RespectUserListExtractor<T, R> implements Function<Response<DefaultResponse<ListResult<RespectUser>>>, ListResult<RespectUser>> {
  public static final RespectUserListExtractor INSTANCE = new RespectUserListExtractor<>();

  RespectUserListExtractor() { }

  @Override
  public final ListResult<RespectUser> apply(Response<DefaultResponse<ListResult<RespectUser>>> it) {
    // A non-success response carries no body, so the check below throws and the error replaces the
    // result in the stream.
    DefaultResponse<ListResult<RespectUser>> body = it.body();
    Intrinsics.checkNotNull(body);
    return body.getResult();
  }
}
