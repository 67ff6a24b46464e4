/*
 * Holds one shared action-bar setup for TalkFolderActivity that enables the home button and
 * displays it as up, with the default icon.
 */
package com.lanbelor.acropolis.mobile.view.talk;

import androidx.appcompat.app.ActionBar;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class TalkFolderActivity$ActionBarConfig extends Lambda implements Function1 {
    public static final TalkFolderActivity$ActionBarConfig INSTANCE = new TalkFolderActivity$ActionBarConfig();

    public final void configure( ActionBar it) {
        // The check uses the label "$receiver" even though the parameter is named it, so failure
        // messages show that label.
        Intrinsics.checkNotNullParameter(it, "$receiver");
        it.setDisplayHomeAsUpEnabled(true);
        it.setDisplayShowHomeEnabled(true);
    }

    @Override
    public Object invoke(Object v) {
        this.configure((ActionBar)v);
        return Unit.INSTANCE;
    }

    TalkFolderActivity$ActionBarConfig() {
        super(1);
    }
 }
