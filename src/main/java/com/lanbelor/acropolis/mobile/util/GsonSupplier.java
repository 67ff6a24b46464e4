/*
 * Kotlin zero-argument function that builds a new Gson on each invoke(). PreferenceMigration uses
 * it as its lazy Gson initializer.
 */
package com.lanbelor.acropolis.mobile.util;

import com.google.gson.Gson;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class GsonSupplier extends Lambda<Gson> implements Function0<Gson> {
    public static final GsonSupplier INSTANCE = new GsonSupplier();

    GsonSupplier() {
        super(0);
    }

    @Override
    public final Gson invoke() {
        return new Gson();
    }
}
