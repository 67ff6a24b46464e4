/*
 * Error hook in updateTalk that emits Unit on the talk-error subject; the throwable is ignored and
 * still reaches the caller.
 */
package com.lanbelor.acropolis.mobile.repository;

import io.reactivex.functions.Consumer;
import kotlin.Unit;

final class NotifyTalkError<T> implements Consumer<Throwable> {
    public static final NotifyTalkError instance = new NotifyTalkError();

    NotifyTalkError() {
    }

    @Override
    public final void accept(Throwable it) {
        TalkRepository.getTalkErrorSubject(TalkRepository.instance).onNext(Unit.INSTANCE);
    }
}
