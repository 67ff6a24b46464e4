/*
 * Holds one shared action-bar setup that shows an up button and replaces its icon with the
 * comm_top_close_b drawable, and TalkApplicationActivity applies it through setupActionBar.
 */
package com.lanbelor.acropolis.mobile.view.talk;

import androidx.appcompat.app.ActionBar;

import com.lanbelor.acropolis.mobile.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class TalkApplicationActivity$ActionBarConfig extends Lambda implements Function1 {
    public static final TalkApplicationActivity$ActionBarConfig INSTANCE = new TalkApplicationActivity$ActionBarConfig();

    public final void configure(ActionBar $receiver) {
        // Fails fast if setupActionBar passes a null bar.
        Intrinsics.checkNotNullParameter($receiver, "$receiver");
        $receiver.setDisplayHomeAsUpEnabled(true);
        $receiver.setDisplayShowHomeEnabled(true);
        $receiver.setHomeAsUpIndicator(R.drawable.comm_top_close_b);
    }

    @Override
    public Object invoke(Object v) {
        // The untyped argument must be an ActionBar, or the cast throws ClassCastException.
        this.configure((ActionBar)v);
        return Unit.INSTANCE;
    }

    TalkApplicationActivity$ActionBarConfig() {
        super(1);
    }
}
