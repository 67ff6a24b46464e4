/*
 * Map step that marks every RespectUser in the list as respected and points its target id at its
 * favorite user id, changing the items in place.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.model.data.RespectUser;

import io.reactivex.functions.Function;

final class RespectedUserMapper<T, R> implements Function<ListResult<RespectUser>, ListResult<RespectUser>> {
  public static final RespectedUserMapper INSTANCE = new RespectedUserMapper<>();

  RespectedUserMapper() { }

  @Override
  public final ListResult<RespectUser> apply(ListResult<RespectUser> result) {
    for (RespectUser it : result.getItems()) {
      String favoriteUserId = it.getFavoriteUserId();
      String str = "";
      // A null favorite user id becomes the empty string, so the target id is never null after
      // this step.
      it.setTargetUserId (favoriteUserId != null ? favoriteUserId :  str);
      it.setRespected(true);
    }
    return result;
  }
}
