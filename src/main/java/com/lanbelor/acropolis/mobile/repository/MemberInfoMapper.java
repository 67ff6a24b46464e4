/*
 * Unwraps the MemberInfo carried as the result of a Retrofit response's DefaultResponse body.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;
import com.lanbelor.acropolis.mobile.model.data.MemberInfo;

import io.reactivex.functions.Function;
import kotlin.jvm.internal.Intrinsics;
import retrofit2.Response;

final class MemberInfoMapper<T,R> implements Function<Response<DefaultResponse<MemberInfo>>, MemberInfo> {

    public static final MemberInfoMapper INSTANCE = new MemberInfoMapper();

    MemberInfoMapper() {
    }

    @Override
    public final MemberInfo apply(Response<DefaultResponse<MemberInfo>> it) {
        Object body = it.body();
        // Unsuccessful responses have a null body in Retrofit, so checkNotNull throws
        // NullPointerException and the stream errors.
        Intrinsics.checkNotNull(body);
        return (MemberInfo) ((DefaultResponse) body).getResult();
    }
}
