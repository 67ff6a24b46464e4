/*
 * Runs after a successful add-talk response and emits Unit on the repository's talk-changed
 * subject, so observers of observeTalkChanged learn that a talk was added; the response itself is
 * ignored.
 */
package com.lanbelor.acropolis.mobile.repository;

import com.lanbelor.acropolis.mobile.model.data.DefaultResponse;

import io.reactivex.functions.Consumer;
import kotlin.Unit;
import retrofit2.Response;

final class NotifyTalkChanged<T> implements Consumer<Response<DefaultResponse<Unit>>> {
    public static final NotifyTalkChanged instance = new NotifyTalkChanged();

    NotifyTalkChanged() {
    }

    @Override
    public final void accept(Response<DefaultResponse<Unit>> it) {
        TalkRepository.getTalkChangedSubject(TalkRepository.instance).onNext(Unit.INSTANCE);
    }
}
