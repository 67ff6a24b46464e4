/*
 * Builds a NotificationSetting from a Member's four push flags. It also offers an overload that
 * unwraps a NotificationSetting from a Retrofit DefaultResponse body.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.Member;
import com.lanbelor.acropolis.mobile.model.data.NotificationSetting;

import io.reactivex.functions.Function;
import kotlin.jvm.internal.Intrinsics;
import retrofit2.Response;

final class NotificationSettingMapper<T,R> implements Function<Member, NotificationSetting> {

    public static final NotificationSettingMapper INSTANCE = new NotificationSettingMapper();

    NotificationSettingMapper() {
    }

    public final NotificationSetting apply(Response<DefaultResponse<NotificationSetting>> it) {
        // Throws NullPointerException through checkNotNull when the response body is null.
        Object body = it.body();
        Intrinsics.checkNotNull(body);
        return (NotificationSetting) ((DefaultResponse) body).getResult();
    }

  /**
   * The flags are passed positionally as acro, contents, comment, qna, so reordering them would
   * swap the settings.
   */
  @Override
  public final NotificationSetting apply(Member it) { return new NotificationSetting (it.getAcroPushYn(), it.getContentsPushYn(), it.getCommentPushYn(), it.getQnaPushYn()); }
}
