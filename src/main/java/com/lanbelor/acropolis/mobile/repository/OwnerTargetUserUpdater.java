/*
 * Map step that copies each RespectUser's owner user id into its target user id, changing the list
 * in place and passing it on.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.model.data.RespectUser;

import io.reactivex.functions.Function;

final class OwnerTargetUserUpdater<T, R> implements Function<ListResult<RespectUser>, ListResult<RespectUser>> {
  public static final OwnerTargetUserUpdater INSTANCE = new OwnerTargetUserUpdater<>();

  OwnerTargetUserUpdater() { }

  @Override
  public final ListResult<RespectUser> apply(ListResult<RespectUser> result) {
    // The loop mutates the items, so any other holder of this ListResult sees the new target ids.
    for (RespectUser it : result.getItems()) {
      it.setTargetUserId(it.getOwnerUserId());
    }
    return result;
  }
}
