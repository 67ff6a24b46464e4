/*
 * A one-argument function object that applies the viewer screen's toolbar look to an ActionBar:
 * the title given at construction, a close icon as the up indicator, and the home/up button shown.
 * invoke casts its argument to ActionBar, so callers must pass one, and it always returns Unit.
 */
package com.lanbelor.acropolis.mobile.view.openclass.contentviewer;

import androidx.appcompat.app.ActionBar;

import com.lanbelor.acropolis.mobile.R;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class OpenClassContentViewerActivity$ToolbarConfigurer extends Lambda implements Function1 {
    final /* synthetic */ String title;

    OpenClassContentViewerActivity$ToolbarConfigurer(String str) {
        super(1);
        this.title = str;
    }

    public final void configureToolbar(ActionBar receiver) {
        Intrinsics.checkNotNullParameter(receiver, "$receiver");
        receiver.setTitle((CharSequence) this.title);
        receiver.setHomeAsUpIndicator(R.drawable.comm_top_close_b);
        receiver.setDisplayHomeAsUpEnabled(true);
        receiver.setDisplayShowHomeEnabled(true);
    }

    @Override
    public Object invoke(Object o) {
        configureToolbar((ActionBar) o);
        return Unit.INSTANCE;
    }
}
