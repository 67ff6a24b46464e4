/*
 * Wraps a Kotlin Function2 so it fits where RxJava expects a BiFunction; apply forwards both
 * arguments to invoke and returns its result.
 */
package com.lanbelor.acropolis.mobile.view.search;

import io.reactivex.functions.BiFunction;
import kotlin.jvm.functions.Function2;

final class BiFunctionAdapter implements BiFunction {

    // Kotlin Function2 를 BiFunction 으로 감싸는 어댑터

    BiFunctionAdapter(Function2 function) {
        this.function = function;
    }

    private final Function2 function;

    @Override
    public final Object apply(Object p1, Object p2) {
        return function.invoke(p1, p2);
    }
    
}
