/*
 * Unwraps the result object from a send-auth-number reply for the map step in
 * AuthRepository.requestAuthNumber.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.FindUser;

import io.reactivex.functions.Function;

import kotlin.jvm.internal.Intrinsics;

import retrofit2.Response;

final class AuthNumberExtractor<T, R> implements Function<Response<DefaultResponse<FindUser.AuthNumber>>, FindUser.AuthNumber> {
   public static final AuthNumberExtractor instance = new AuthNumberExtractor();

   @Override
   public final FindUser.AuthNumber apply(Response<DefaultResponse<FindUser.AuthNumber>> it) {
      Object body = it.body();
      // A missing body throws here and becomes an error on the stream; the cast of the result is
      // unchecked.
      Intrinsics.checkNotNull(body);
      return (FindUser.AuthNumber) ((DefaultResponse) body).getResult();
   }
}
