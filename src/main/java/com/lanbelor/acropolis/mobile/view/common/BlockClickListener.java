/*
 * Adapts a Kotlin no-argument function to a click listener, calling it on every click and ignoring
 * the clicked view.
 */
package com.lanbelor.acropolis.mobile.view.common;

import android.view.View;

import kotlin.jvm.functions.Function0;

final class BlockClickListener implements View.OnClickListener {
	final Function0 block;

	BlockClickListener(Function0 block) {
		this.block = block;
	}

	@Override
	public final void onClick(View it) {
		this.block.invoke();
	}
}
