package com.lanbelor.acropolis.mobile.view.talk;

import d.a.v.i_2;

import g.z.c.l_2;

/**
 * Forwards each value to the wrapped function's g, so an l_2 can be used where an i_2 is expected.
 */
final class FunctionAdapter implements i_2 {
    private final l_2 function;

    FunctionAdapter(l_2 function) {
	    this.function = function;
	}

	@Override
	final public Object a(Object obj) {
		return this.function.g(obj);
    }
}
