/*
 * Side-effect consumer for fetched member info. It marks whether the member is the logged-in user,
 * refreshes the ranking when one is present, and caches the info only for that user.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.MemberInfo;
import com.lanbelor.acropolis.mobile.model.data.ViewRanking;

import io.reactivex.functions.Consumer;
import kotlin.jvm.internal.Intrinsics;

final class MemberInfoConsumer<T> implements Consumer<MemberInfo> {
  public static final MemberInfoConsumer INSTANCE = new MemberInfoConsumer<>();

  MemberInfoConsumer() { }

  @Override
  public final void accept(MemberInfo memberInfo) {
    // The self flag must be set first because the save check below reads it; areEqual also treats
    // two null ids as equal.
    memberInfo.getMember().setSelf (Intrinsics.areEqual(memberInfo.getMember().getUserId(), UserRepository.INSTANCE.getLoginUserId()));

    ViewRanking viewRanking = memberInfo.getViewRanking();
    if (viewRanking != null) {
      UserRepository.refreshRanking(UserRepository.INSTANCE, viewRanking);
    }

    // SELF 정보만 저장
    if (memberInfo.getMember().isSelf()) {
      UserRepository.saveMemberInfoOf(UserRepository.INSTANCE, memberInfo);
    }
  }
}
