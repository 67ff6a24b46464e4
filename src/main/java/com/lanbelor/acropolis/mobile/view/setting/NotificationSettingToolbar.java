/*
 * Configures an action bar to show its home icon as an Up button; one shared instance is passed
 * around as a one-argument function, and invoke casts its argument to ActionBar, so any other
 * argument type throws ClassCastException.
 */
package com.lanbelor.acropolis.mobile.view.setting;

import androidx.appcompat.app.ActionBar;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class NotificationSettingToolbar extends Lambda implements Function1 {
    public static final NotificationSettingToolbar INSTANCE = new NotificationSettingToolbar();

    NotificationSettingToolbar() {
        super(1);
    }

    @Override
    public Object invoke(Object obj) {
        configure((ActionBar) obj);
        return Unit.INSTANCE;
    }

    public final void configure(ActionBar actionBar) {
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
    }
}
