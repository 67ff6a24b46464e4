/*
 * Marker annotation read at runtime by RxCallAdapterFactory to turn off the re-login and retry on
 * token errors.
 */
package com.lanbelor.acropolis.mobile.network;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface NoRetry {
}
