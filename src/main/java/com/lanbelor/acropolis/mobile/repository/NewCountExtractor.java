/*
 * Map step that unwraps a Retrofit response into its NewCount payload, the type that
 * NewCountConsumer accepts.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.NewCount;

import io.reactivex.functions.Function;
import kotlin.jvm.internal.Intrinsics;
import retrofit2.Response;

final class NewCountExtractor<T, R> implements Function<Response<DefaultResponse<NewCount>>, NewCount> {
  public static final NewCountExtractor INSTANCE = new NewCountExtractor<>();

  NewCountExtractor() { }

  @Override
  public final NewCount apply(Response<DefaultResponse<NewCount>> it) {
    // Non-success responses have a null body, so the check throws and the stream errors instead of
    // emitting a count.
    DefaultResponse<NewCount> body = it.body();
    Intrinsics.checkNotNull(body);
    return body.getResult();
  }
}
