/*
 * Adapts a Kotlin one-argument function into an RxJava Consumer, so each emitted value is passed
 * to the function and its result dropped.
 */
package com.lanbelor.acropolis.mobile.view.quiz;

import io.reactivex.functions.Consumer;
import kotlin.jvm.functions.Function1;

final class FunctionConsumer<T> implements Consumer<T> {
	private final Function1 callback;

	FunctionConsumer(Function1 callback) {
		this.callback = callback;
	}

	@Override
	public final void accept(T value) {
		this.callback.invoke(value);
	}
}
