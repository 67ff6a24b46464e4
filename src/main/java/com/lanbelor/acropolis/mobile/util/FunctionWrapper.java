/*
 * Lets a Kotlin lambda be used where RxJava expects a Function, as in the map step of
 * ApkCertificateChecker.
 */
package com.lanbelor.acropolis.mobile.util;

import io.reactivex.functions.Function;
import kotlin.jvm.functions.Function1;

// Adapts a Kotlin function to an Rx Function.
final class FunctionWrapper implements Function {
    private final Function1 function;

    FunctionWrapper(Function1 function) {
        this.function = function;
    }

    @Override
    public final Object apply(Object p1) {
        return function.invoke(p1);
    }
}
