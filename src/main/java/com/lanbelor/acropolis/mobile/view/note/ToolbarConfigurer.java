/*
 * Holds one shared function object that sets an ActionBar to show the home button as an up button
 * with a close icon; NoteSendActivity hands the instance to setupActionBar.
 */
package com.lanbelor.acropolis.mobile.view.note;

import androidx.appcompat.app.ActionBar;

import com.lanbelor.acropolis.mobile.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ToolbarConfigurer extends Lambda implements Function1 {

    public static final ToolbarConfigurer instance = new ToolbarConfigurer();

    ToolbarConfigurer() {
        super(1);
    }

    public final void configureToolbar(ActionBar actionBar) {
        Intrinsics.checkNotNullParameter(actionBar, "$receiver");
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.comm_top_close_b);
    }

    @Override
    public Object invoke(Object p1) {
        // Casts its argument to ActionBar, so any other type throws ClassCastException, and
        // returns Unit as a Kotlin one-argument function must.
        configureToolbar((ActionBar) p1);
        return Unit.INSTANCE;
    }
}
