/*
 * Holds one shared callback that takes an ActionBar and leaves it unchanged; the permission screen
 * passes it to its action bar setup.
 */
package com.lanbelor.acropolis.mobile.view.permission;

import androidx.appcompat.app.ActionBar;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class ActionBarSetup extends Lambda<Unit> implements Function1<ActionBar, Unit> {
    public static final ActionBarSetup INSTANCE = new ActionBarSetup();

    ActionBarSetup() {
        // The arity 1 given to Lambda matches the single ActionBar argument of invoke.
        super(1);
    }

    // Leaves the action bar as it is.
    @Override
    public Unit invoke(ActionBar actionBar) {
        return Unit.INSTANCE;
    }
}
