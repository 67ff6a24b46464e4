/*
 * Shared one-argument function on an ActionBar that changes nothing: it only rejects a null
 * receiver and returns Unit, through the single INSTANCE created when the class loads.
 */
package com.lanbelor.acropolis.mobile.extensions;

import androidx.appcompat.app.ActionBar;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class NoOpActivityAction extends Lambda<Unit> implements Function1<ActionBar, Unit>
{
    public static final NoOpActivityAction INSTANCE;
    
    static {
        INSTANCE = new NoOpActivityAction();
    }
    
    NoOpActivityAction() {
        // Arity 1 matches the single ActionBar argument.
        super(1);
    }
    
    public final void apply(final ActionBar $receiver) {
        Intrinsics.checkNotNullParameter($receiver, "$receiver");
    }

    @Override
    public Unit invoke(final ActionBar actionBar) {
        apply(actionBar);
        return Unit.INSTANCE;
    }
}
