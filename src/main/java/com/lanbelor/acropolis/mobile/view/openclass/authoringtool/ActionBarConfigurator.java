package com.lanbelor.acropolis.mobile.view.openclass.authoringtool;

import com.lanbelor.acropolis.mobile.R;

/**
 * Initial action bar setup; the close icon matches what the back-stack listener shows for
 * fragments other than ContentRegistrationFragment.
 */
final class ActionBarConfigurator extends g.z.d.l_2 implements g.z.c.l_2 {
    public static final ActionBarConfigurator INSTANCE = new ActionBarConfigurator();

    ActionBarConfigurator() {
        super(1);
    }

    public final void configureActionBar(androidx.appcompat.app.a_2 actionBar) {
        g.z.d.k_2.e(actionBar, "$receiver");
        actionBar.x(R.drawable.comm_top_close_b);
        actionBar.u(true);
        actionBar.v(true);
    }

    @Override
    public Object g(Object o) {
        configureActionBar((androidx.appcompat.app.a_2) o);
        return g.t.a;
    }
}
