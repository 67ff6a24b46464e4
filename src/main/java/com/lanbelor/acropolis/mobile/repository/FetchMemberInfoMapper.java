package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.Jwt;
import com.lanbelor.acropolis.mobile.model.data.MemberInfo;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

final class FetchMemberInfoMapper<T,R> implements Function<Jwt.Member,ObservableSource<? extends MemberInfo>> {

    public static final FetchMemberInfoMapper INSTANCE = new FetchMemberInfoMapper();

    FetchMemberInfoMapper() {
    }

    /**
     * Only the user id is taken from the JWT member and passed to fetchMemberInfo with true.
     */
    @Override
    public final ObservableSource<? extends MemberInfo> apply(Jwt.Member it) {
        return UserRepository.INSTANCE.fetchMemberInfo(it.getUserId(), true);
    }
}
