/*
 * Map step that turns a Retrofit member page response into its ListResult payload, keeping the
 * wrapper around the items.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.model.data.Member;

import io.reactivex.functions.Function;
import kotlin.jvm.internal.Intrinsics;
import retrofit2.Response;

final class MemberPageExtractor<T, R> implements Function<Response<DefaultResponse<ListResult<Member>>>, ListResult<Member>> {
  public static final MemberPageExtractor INSTANCE = new MemberPageExtractor<>();

  MemberPageExtractor() { }

  @Override
  public final ListResult<Member> apply(Response<DefaultResponse<ListResult<Member>>> it) {
    // A response without a body, as with any non-success status, fails the check below and
    // surfaces as a stream error.
    DefaultResponse<ListResult<Member>> body = it.body();
    Intrinsics.checkNotNull(body);
    return body.getResult();
  }
}
