/*
 * Chains a decoded Jwt.Member into a member-info request. It returns the observable from
 * UserRepository.fetchMemberInfo, the ObservableSource shape that RxJava flatMap takes, so the
 * MemberInfo it emits replaces the member downstream.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.Jwt;
import com.lanbelor.acropolis.mobile.model.data.MemberInfo;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

final class FetchMemberByIdMapper<T,R> implements Function<Jwt.Member,ObservableSource<? extends MemberInfo>> {

    public static final FetchMemberByIdMapper INSTANCE = new FetchMemberByIdMapper();

    FetchMemberByIdMapper() {
    }

    /**
     * Same body as FetchMemberInfoMapper: only the user id is forwarded to fetchMemberInfo, with
     * true.
     */
    @Override
    public final ObservableSource<? extends MemberInfo> apply(Jwt.Member it) {
        return UserRepository.INSTANCE.fetchMemberInfo(it.getUserId(), true);
    }
}
