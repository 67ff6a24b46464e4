/*
 * Configures an action bar with the close icon as its home-as-up indicator and shows the home
 * button. It also acts as a one-argument Kotlin function, so it can be passed wherever an
 * ActionBar setup callback is expected.
 */
package com.lanbelor.acropolis.mobile.view.openclass.authoringtool;

import com.lanbelor.acropolis.mobile.R;

final class ActionBarConfigurator extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public static final ActionBarConfigurator INSTANCE = new ActionBarConfigurator();

    ActionBarConfigurator() {
        super(1);
    }

    public final void configureActionBar(androidx.appcompat.app.ActionBar actionBar) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(actionBar, "$receiver");
        actionBar.setHomeAsUpIndicator(R.drawable.comm_top_close_b);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
    }

    @Override
    public Object invoke(Object o) {
        // The cast throws ClassCastException for anything other than an ActionBar; the Unit result
        // meets the Function1 return contract.
        configureActionBar((androidx.appcompat.app.ActionBar) o);
        return kotlin.Unit.INSTANCE;
    }
}
