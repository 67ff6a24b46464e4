/*
 * Stand-in for DreamSecurity DSToolkit's entry class (a proprietary crypto toolkit, not served by
 * any registry). Written from com/eldelor/coreshield/coremas/core/crypt/CryptCXSign.java only,
 * which calls DSToolkit.init(".") before every use of the toolkit. The stand-in keeps the
 * configuration path it was given; it has nothing else to load.
 */
package com.dreamsecurity.dstoolkit;

public final class DSToolkit {
    private static volatile String configPath;

    private DSToolkit() {
    }

    public static void init(String path) {
        configPath = path;
    }
}
