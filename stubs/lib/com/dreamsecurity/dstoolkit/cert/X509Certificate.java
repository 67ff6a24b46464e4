/*
 * Stand-in for DreamSecurity DSToolkit's X509Certificate (a proprietary crypto toolkit, not served
 * by any registry). Written from com/eldelor/coreshield/coremas/core/crypt/CryptCXSign.java only,
 * which builds one from DER bytes and adds it as an EnvelopedData recipient. The bytes are parsed
 * with the JDK's X.509 CertificateFactory; bytes that are not a certificate throw.
 */
package com.dreamsecurity.dstoolkit.cert;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;

public class X509Certificate {
    private final java.security.cert.X509Certificate certificate;

    public X509Certificate(byte[] encoded) throws CertificateException {
        certificate = (java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(encoded));
    }

    /** The parsed certificate, for the EnvelopedData stand-in's recipient. */
    public java.security.cert.X509Certificate getCertificate() {
        return certificate;
    }
}
