/*
 * Turns a root-relative path into an absolute URL.
 */
package com.lanbelor.acropolis.mobile.extensions;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class UrlUtilsKt {

    public static final String toAbsoluteUrl(final String $this$toUrlString) {
        Intrinsics.checkNotNullParameter($this$toUrlString, "$this$toUrlString");
        // Only strings that begin with a slash get a base prepended, read from the
        // acropolis.portal.url system property or a fallback. For example, /news becomes that base
        // followed by /news.
        return StringsKt.startsWith($this$toUrlString, "/", false) ? (System.getProperty("acropolis.portal.url", "https://portal.example") + $this$toUrlString) : $this$toUrlString;
    }
}
