/*
 * Stand-in for DreamSecurity DSToolkit's Base64 (a proprietary crypto toolkit, not served by any
 * registry). Written from com/eldelor/coreshield/coremas/core/crypt/CryptCXSign.java only, which
 * calls new Base64(), decode(String) and encode(byte[]). Standard Base64 (RFC 4648) through
 * android.util.Base64; the encoded form has no line breaks.
 */
package com.dreamsecurity.dstoolkit.util;

public class Base64 {
    public byte[] decode(String text) {
        return android.util.Base64.decode(text, android.util.Base64.DEFAULT);
    }

    public String encode(byte[] data) {
        return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
    }
}
