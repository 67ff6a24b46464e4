package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.Member;
import com.lanbelor.acropolis.mobile.model.data.NotificationSetting;

import io.reactivex.functions.Function;

final class NotificationSettingMapper<T, R> implements Function<Member, NotificationSetting> {
  public static final NotificationSettingMapper INSTANCE = new NotificationSettingMapper<>();

  NotificationSettingMapper() { }

  /**
   * The argument order must match the NotificationSetting constructor: acro, contents, comment,
   * then qna push flags.
   */
  @Override
  public final NotificationSetting apply(Member it) { return new NotificationSetting (it.getAcroPushYn(), it.getContentsPushYn(), it.getCommentPushYn(), it.getQnaPushYn()); }
}
