/*
 * Map step that unwraps a Retrofit member response and returns the whole ListResult rather than
 * only its items.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.model.data.Member;

import io.reactivex.functions.Function;
import kotlin.jvm.internal.Intrinsics;
import retrofit2.Response;

final class MemberListExtractor<T, R> implements Function<Response<DefaultResponse<ListResult<Member>>>, ListResult<Member>> {
  public static final MemberListExtractor INSTANCE = new MemberListExtractor<>();

  MemberListExtractor() { }

  @Override
  public final ListResult<Member> apply(Response<DefaultResponse<ListResult<Member>>> it) {
    // Retrofit gives a null body for non-success responses, which makes the next check throw so
    // that the stream errors instead of emitting.
    DefaultResponse<ListResult<Member>> body = it.body();
    Intrinsics.checkNotNull(body);
    return body.getResult();
  }
}
