/*
 * A stateless Function1 that enables the up arrow and home icon on the ActionBar it receives. It
 * is shared through a single instance and used as the toolbar setup callback.
 */
package com.lanbelor.acropolis.mobile.view.mypage;

import androidx.appcompat.app.ActionBar;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

final class ToolbarConfigurer extends Lambda implements Function1 {
	/**
	 * The object holds no state, so one shared instance serves every caller.
	 */
	public static final ToolbarConfigurer INSTANCE = new ToolbarConfigurer();

	public final void configureToolbar( ActionBar actionBar ) {
		actionBar.setDisplayHomeAsUpEnabled( true );
		actionBar.setDisplayShowHomeEnabled( true );
	}

	@Override
	public Object invoke( Object actionBar ) {
		this.configureToolbar( (ActionBar) actionBar );
		return Unit.INSTANCE;
	}

	ToolbarConfigurer() {
		super( 1 );
	}
}
