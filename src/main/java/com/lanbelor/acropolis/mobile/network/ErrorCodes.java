/*
 * Method annotation holding a flat, runtime-readable array of alternating key and value strings.
 */
package com.lanbelor.acropolis.mobile.network;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface ErrorCodes {
    String[] codes();
}
