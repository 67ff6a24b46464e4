/*
 * Raw map step that reduces a Unit-bodied Retrofit response to Unit.INSTANCE and fails when the
 * response has no body.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;

import io.reactivex.functions.Function;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import retrofit2.Response;

final class ResponseChecker<T, R> implements Function {
  public static final ResponseChecker INSTANCE = new ResponseChecker<>();

  ResponseChecker() { }

  @Override
  public Object apply(Object object) {
    // The cast is unchecked, so an input that is not a Response throws ClassCastException.
    checkResult((Response<DefaultResponse<Unit>>)object);
    return Unit.INSTANCE;
  }

  public final void checkResult(Response<DefaultResponse<Unit>> it) {
    DefaultResponse<Unit> body = it.body();
    Intrinsics.checkNotNull(body);
    // The result is read and discarded, and only the null check above decides success.
    body.getResult();
  }
}
