/*
 * Runs after a successful update-talk response and emits Unit on the same talk-changed subject
 * that adding a talk uses, so observeTalkChanged subscribers also hear about edits.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;

import io.reactivex.functions.Consumer;
import kotlin.Unit;
import retrofit2.Response;

final class NotifyTalkUpdated<T> implements Consumer<Response<DefaultResponse<Unit>>> {
    public static final NotifyTalkUpdated instance = new NotifyTalkUpdated();

    NotifyTalkUpdated() {
    }

    @Override
    public final void accept(Response<DefaultResponse<Unit>> it) {
        TalkRepository.getTalkChangedSubject(TalkRepository.instance).onNext(Unit.INSTANCE);
    }
}
