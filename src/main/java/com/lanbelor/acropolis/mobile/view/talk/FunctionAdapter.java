package com.lanbelor.acropolis.mobile.view.talk;

import io.reactivex.functions.Function;

import kotlin.jvm.functions.Function1;

/**
 * Forwards each value to the wrapped function's g, so an Function1 can be used where an Function is expected.
 */
final class FunctionAdapter implements Function {
    private final Function1 function;

    FunctionAdapter(Function1 function) {
	    this.function = function;
	}

	@Override
	final public Object apply(Object obj) {
		return this.function.invoke(obj);
    }
}
