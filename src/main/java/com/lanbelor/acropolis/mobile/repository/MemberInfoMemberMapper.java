/*
 * A stateless function that narrows a MemberInfo to its Member through getMember, usable as an
 * RxJava map step on member-info streams.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.Member;
import com.lanbelor.acropolis.mobile.model.data.MemberInfo;

import io.reactivex.functions.Function;

final class MemberInfoMemberMapper<T,R> implements Function<MemberInfo,Member> {

    public static final MemberInfoMemberMapper INSTANCE = new MemberInfoMemberMapper();
    MemberInfoMemberMapper() {
    }

    @Override
    public final Member apply(MemberInfo it) {
        return it.getMember();
    }
}
