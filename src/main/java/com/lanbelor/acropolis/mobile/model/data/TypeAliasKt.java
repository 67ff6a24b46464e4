/*
 * Declares an empty final class with no members or behaviour.
 */
package com.lanbelor.acropolis.mobile.model.data;

public final class TypeAliasKt {}
