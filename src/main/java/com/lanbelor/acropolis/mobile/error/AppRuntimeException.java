/*
 * Unchecked exception with a message and an optional cause; the message-only constructor passes a
 * null cause.
 */
package com.lanbelor.acropolis.mobile.error;

/**
 * Custom runtime exception for Acropolis.
 */
public final class AppRuntimeException extends RuntimeException {

    public AppRuntimeException(String message, Throwable e) {
        super(message, e);
    }

    public AppRuntimeException(String message) {
        this(message, null);
    }
}
