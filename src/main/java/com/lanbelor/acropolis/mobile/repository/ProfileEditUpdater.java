/*
 * Action that applies a ProfileEdit's nickname and publicCompYn value to the cached member info
 * and then saves it.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.MemberInfo;
import com.lanbelor.acropolis.mobile.model.data.ProfileEdit;

import io.reactivex.functions.Action;

final class ProfileEditUpdater implements Action {
  final ProfileEdit edit;

  ProfileEditUpdater(ProfileEdit edit) {
    this.edit = edit;
  }

  @Override
  public final void run() {
    MemberInfo memberInfo = UserRepository.INSTANCE.getMemberInfo();
    // Without cached member info, the edit is not applied anywhere.
    if (memberInfo != null) {
      memberInfo.getMember().setUserNickname(edit.getUserNickname());

      Boolean compYn = edit.getPublicCompYn();
      // A null publicCompYn in the edit is stored as false rather than kept as the old value.
      memberInfo.getMember().setPublicCompYn (compYn != null ? compYn :  false);
      UserRepository.saveMemberInfoOf(UserRepository.INSTANCE, memberInfo);
    }
  }
}
