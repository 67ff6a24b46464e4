package com.lanbelor.acropolis.mobile.view.openclass.authoringtool;

import com.lanbelor.acropolis.mobile.R;

/**
 * Initial action bar setup; the close icon matches what the back-stack listener shows for
 * fragments other than ContentRegistrationFragment.
 */
final class ActionBarConfigurator extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public static final ActionBarConfigurator INSTANCE = new ActionBarConfigurator();

    ActionBarConfigurator() {
        super(1);
    }

    public final void configureActionBar(androidx.appcompat.app.a_2 actionBar) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(actionBar, "$receiver");
        actionBar.x(R.drawable.comm_top_close_b);
        actionBar.u(true);
        actionBar.v(true);
    }

    @Override
    public Object g(Object o) {
        configureActionBar((androidx.appcompat.app.a_2) o);
        return kotlin.Unit.INSTANCE;
    }
}
