/*
 * Holds one shared action-bar setup for TalkCommentRankingActivity that turns on the home button
 * and shows it as up, keeping the default icon.
 */
package com.lanbelor.acropolis.mobile.view.talk;

import androidx.appcompat.app.ActionBar;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class TalkCommentRankingActivity$ActionBarConfig extends Lambda implements Function1 {
    public static final TalkCommentRankingActivity$ActionBarConfig INSTANCE = new TalkCommentRankingActivity$ActionBarConfig();

    public final void configure(ActionBar $receiver) {
        // Rejects a null bar.
        Intrinsics.checkNotNullParameter($receiver, "$receiver");
        $receiver.setDisplayHomeAsUpEnabled(true);
        $receiver.setDisplayShowHomeEnabled(true);
    }

    @Override
    public Object invoke(Object v) {
        // Casts the untyped argument, so anything other than an ActionBar throws
        // ClassCastException.
        this.configure((ActionBar)v);
        return Unit.INSTANCE;
    }

    TalkCommentRankingActivity$ActionBarConfig() {
        super(1);
    }
}
