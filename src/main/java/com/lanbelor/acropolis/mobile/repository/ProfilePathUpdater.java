/*
 * Action that writes a profile image URI, as a string, into the cached member's profile path and
 * saves the member info.
 */
package com.lanbelor.acropolis.mobile.repository;

import android.net.Uri;

import com.lanbelor.acropolis.mobile.model.data.Member;
import com.lanbelor.acropolis.mobile.model.data.MemberInfo;

import io.reactivex.functions.Action;

final class ProfilePathUpdater implements Action {
  final Uri uri;

  ProfilePathUpdater(Uri uri) {
    this.uri = uri;
  }

  @Override
  public final void run() {
    MemberInfo memberInfo = UserRepository.INSTANCE.getMemberInfo();
    // Nothing happens when no member info is cached.
    if (memberInfo != null) {
      Member member = memberInfo.getMember();

      Uri uri = this.uri;
      // A null URI stores a null path, which clears any previous value.
      member.setProfilePath (uri != null ? uri.toString() : null);
      UserRepository.saveMemberInfoOf(UserRepository.INSTANCE, memberInfo);
    }
  }
}
