/*
 * Stand-in for DreamSecurity DSToolkit's CMS EnvelopedData (a proprietary crypto toolkit, not
 * served by any registry). Written from com/eldelor/coreshield/coremas/core/crypt/CryptCXSign.java
 * only, which calls new EnvelopedData(2, "ARIA"), addRecipient(certificate) and generate(bytes).
 * The content cipher it names, ARIA, is not among the JDK's algorithms (nor Android's), so
 * generate() throws UnsupportedOperationException; CryptCXSign catches it and returns null.
 */
package com.dreamsecurity.dstoolkit.cms;

import com.dreamsecurity.dstoolkit.cert.X509Certificate;

import java.util.ArrayList;
import java.util.List;

public class EnvelopedData {
    private final int version;
    private final String contentEncryptionAlgorithm;
    private final List<X509Certificate> recipients = new ArrayList<>();

    public EnvelopedData(int version, String contentEncryptionAlgorithm) {
        this.version = version;
        this.contentEncryptionAlgorithm = contentEncryptionAlgorithm;
    }

    public void addRecipient(X509Certificate certificate) {
        recipients.add(certificate);
    }

    public byte[] generate(byte[] content) {
        throw new UnsupportedOperationException("EnvelopedData content encryption with "
                + contentEncryptionAlgorithm + " is not available: the JDK has no " + contentEncryptionAlgorithm
                + " cipher, and this stand-in of DSToolkit implements none");
    }
}
