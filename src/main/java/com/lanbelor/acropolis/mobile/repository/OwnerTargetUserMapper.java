/*
 * Map step that sets each RespectUser's target user id to its owner user id, changing the items in
 * place and returning the same ListResult.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.model.data.RespectUser;

import io.reactivex.functions.Function;

final class OwnerTargetUserMapper<T, R> implements Function<ListResult<RespectUser>, ListResult<RespectUser>> {
  public static final OwnerTargetUserMapper INSTANCE = new OwnerTargetUserMapper<>();

  OwnerTargetUserMapper() { }

  @Override
  public final ListResult<RespectUser> apply(ListResult<RespectUser> result) {
    // An empty item list passes through unchanged.
    for (RespectUser it : result.getItems()) {
      it.setTargetUserId(it.getOwnerUserId());
    }
    return result;
  }
}
