/*
 * Stateless RxJava map step that takes the Member out of a MemberInfo and is shared through its
 * single INSTANCE.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.Member;
import com.lanbelor.acropolis.mobile.model.data.MemberInfo;

import io.reactivex.functions.Function;

final class MemberExtractor<T, R> implements Function<MemberInfo, Member> {
  public static final MemberExtractor INSTANCE = new MemberExtractor<>();

  MemberExtractor() { }

  @Override
  public final Member apply(MemberInfo it) { return it.getMember(); }
}
