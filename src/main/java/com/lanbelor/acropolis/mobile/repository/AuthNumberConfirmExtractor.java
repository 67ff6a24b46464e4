/*
 * Unwraps the result object from a confirm-auth-number reply for the map step in
 * AuthRepository.confirmAuthNumber.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.FindUser;

import io.reactivex.functions.Function;

import kotlin.jvm.internal.Intrinsics;

import retrofit2.Response;

final class AuthNumberConfirmExtractor<T, R> implements Function<Response<DefaultResponse<FindUser.AuthNumberConfirmResult>>, FindUser.AuthNumberConfirmResult> {
   public static final AuthNumberConfirmExtractor instance = new AuthNumberConfirmExtractor();

   @Override
   public final FindUser.AuthNumberConfirmResult apply(Response<DefaultResponse<FindUser.AuthNumberConfirmResult>> it) {
      Object body = it.body();
      // A reply without a body throws NullPointerException here, which ends the stream with an
      // error instead of an emission.
      Intrinsics.checkNotNull(body);
      return (FindUser.AuthNumberConfirmResult) ((DefaultResponse) body).getResult();
   }
}
