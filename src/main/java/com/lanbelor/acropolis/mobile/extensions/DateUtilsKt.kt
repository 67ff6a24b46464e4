/*
 * Formats a nullable Date with the given DateFormat and turns null into null.
 */
@file:JvmName("DateUtilsKt")

package com.lanbelor.acropolis.mobile.extensions

import java.text.DateFormat
import java.util.Date

fun Date?.formatDate(format: DateFormat): String? {
    if (this == null) {
        return null
    }
    return format.format(this)
}
