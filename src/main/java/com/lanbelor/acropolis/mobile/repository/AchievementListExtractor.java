/*
 * Unwraps a Retrofit response that carries a list of user achievements and returns only the item
 * list, for use as an RxJava map step. The class holds no state, so the one shared INSTANCE is
 * enough.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.ListResult;
import com.lanbelor.acropolis.mobile.model.data.UserAchievement;

import io.reactivex.functions.Function;
import kotlin.jvm.internal.Intrinsics;
import retrofit2.Response;

import java.util.List;

final class AchievementListExtractor<T, R> implements Function<Response<DefaultResponse<ListResult<UserAchievement>>>, List<? extends UserAchievement>> {
  public static final AchievementListExtractor INSTANCE = new AchievementListExtractor<>();

  AchievementListExtractor() { }

  @Override
  public final List<UserAchievement> apply(Response<DefaultResponse<ListResult<UserAchievement>>> it) {
    // Retrofit leaves body() null for non-success responses, so the check below throws and the
    // stream gets an error instead of a list.
    DefaultResponse<ListResult<UserAchievement>> body = it.body();
    Intrinsics.checkNotNull(body);
    return body.getResult().getItems();
  }
}
