/*
 * Unwraps the knowledge list response into its ListResult, taking the result from the HTTP body,
 * or null when there is no body.
 */
package com.lanbelor.acropolis.mobile.view.knowledge;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.Knowledge;
import com.lanbelor.acropolis.mobile.model.data.ListResult;

import io.reactivex.functions.Function;

import retrofit2.Response;

final class ResultExtractor<T, R> implements Function<Response<DefaultResponse<ListResult<Knowledge>>>, ListResult<Knowledge>> {
  public static final ResultExtractor instance = new ResultExtractor<>();

  @Override
  public final ListResult<Knowledge> apply(Response<DefaultResponse<ListResult<Knowledge>>> it) {
    DefaultResponse<ListResult<Knowledge>> response = it.body();
    // If this returns null, RxJava's map signals an error, so a missing body or result ends the
    // list stream with a failure.
    return response != null ? response.getResult() : null;
  }
}
