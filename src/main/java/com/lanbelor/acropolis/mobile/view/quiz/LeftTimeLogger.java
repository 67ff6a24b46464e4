/*
 * Logs each remaining-time value it receives, formatted as a duration, under the QuizWaitFragment
 * tag; QuizWaitFragment subscribes its single shared instance.
 */
package com.lanbelor.acropolis.mobile.view.quiz;

import com.lanbelor.acropolis.mobile.util.DateFormats;
import com.lanbelor.acropolis.mobile.util.DebugLog;

final class LeftTimeLogger<T> implements io.reactivex.functions.Consumer<Long> {
    public static final LeftTimeLogger INSTANCE = new LeftTimeLogger();

    LeftTimeLogger() {
    }

    @Override
    public final void accept(Long l2) {
        DebugLog.instance.debug("QuizWaitFragment", "Quiz start left time : " + DateFormats.INSTANCE.formatDuration(l2));
    }
}
