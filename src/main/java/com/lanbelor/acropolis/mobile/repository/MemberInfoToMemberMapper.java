/*
 * Returns the Member inside a MemberInfo through getMember; having no fields and one shared
 * INSTANCE, it can be reused across any number of streams.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.Member;
import com.lanbelor.acropolis.mobile.model.data.MemberInfo;

import io.reactivex.functions.Function;

final class MemberInfoToMemberMapper<T,R> implements Function<MemberInfo,Member> {

    public static final MemberInfoToMemberMapper INSTANCE = new MemberInfoToMemberMapper();

    MemberInfoToMemberMapper() {
    }

    @Override
    public final Member apply(MemberInfo it) {
        return it.getMember();
    }
}
