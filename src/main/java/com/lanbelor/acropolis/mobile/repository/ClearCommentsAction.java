/*
 * An Action whose run pushes Unit into UserRepository's logout signal, notifying that signal's
 * subscribers once per run.
 */
package com.lanbelor.acropolis.mobile.repository;

import io.reactivex.functions.Action;
import kotlin.Unit;

final class ClearCommentsAction implements Action {
    public static final ClearCommentsAction INSTANCE = new ClearCommentsAction();
    ClearCommentsAction() { }

    @Override
    public final void run() {
        UserRepository.INSTANCE.getLogoutSignal().onNext(Unit.INSTANCE);
    }
}
