/*
 * Action that copies an achievement's code and name onto the cached member info and then saves
 * that info through the user repository.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.MemberInfo;
import com.lanbelor.acropolis.mobile.model.data.UserAchievement;

import io.reactivex.functions.Action;

final class AchievementUpdater implements Action {
  final UserAchievement achievement;

  AchievementUpdater(UserAchievement achievement) {
    this.achievement = achievement;
  }

  @Override
  public final void run() {
    MemberInfo memberInfo = UserRepository.INSTANCE.getMemberInfo();
    // With no cached member info, nothing is changed or saved, and the action finishes quietly.
    if (memberInfo != null) {
      memberInfo.getMember().setAchievementCode(achievement.getCode());
      memberInfo.getMember().setAchievementName(achievement.getName());
      UserRepository.saveMemberInfoOf(UserRepository.INSTANCE, memberInfo);
    }
  }
}
