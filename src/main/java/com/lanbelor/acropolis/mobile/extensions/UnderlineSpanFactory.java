/*
 * Shared zero-argument function that returns a new UnderlineSpan on every call, so each span is a
 * separate object.
 */
package com.lanbelor.acropolis.mobile.extensions;

import android.text.style.UnderlineSpan;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class UnderlineSpanFactory extends Lambda<UnderlineSpan> implements Function0<UnderlineSpan>
{
    public static final UnderlineSpanFactory INSTANCE;
    
    static {
        INSTANCE = new UnderlineSpanFactory();
    }
    
    UnderlineSpanFactory() {
        // Arity 0, because invoke takes no arguments.
        super(0);
    }
    
    @Override
    public final UnderlineSpan invoke() {
        return new UnderlineSpan();
    }
}
