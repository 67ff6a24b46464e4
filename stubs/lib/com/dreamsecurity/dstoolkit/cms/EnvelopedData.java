/*
 * Stand-in for DreamSecurity DSToolkit's CMS EnvelopedData (a proprietary crypto toolkit, not
 * served by any registry). Written from com/eldelor/coreshield/coremas/core/crypt/CryptCXSign.java
 * only, which calls new EnvelopedData(2, "ARIA"), addRecipient(certificate) and generate(bytes).
 * generate() hands the work on to BouncyCastle: a DER CMS EnvelopedData whose content is encrypted
 * with ARIA-128-CBC under a fresh key, which is wrapped (RSA key transport) for each recipient's
 * public key. BouncyCastle sets the envelope's syntax version from its recipient infos. A cipher
 * other than ARIA throws UnsupportedOperationException; CryptCXSign catches every failure and
 * returns null.
 */
package com.dreamsecurity.dstoolkit.cms;

import com.dreamsecurity.dstoolkit.cert.X509Certificate;

import org.bouncycastle.asn1.nsri.NSRIObjectIdentifiers;
import org.bouncycastle.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessableByteArray;
import org.bouncycastle.cms.jcajce.JceCMSContentEncryptorBuilder;
import org.bouncycastle.cms.jcajce.JceKeyTransRecipientInfoGenerator;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

import java.io.IOException;
import java.security.Provider;
import java.security.cert.CertificateEncodingException;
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

    public byte[] generate(byte[] content) throws CMSException, CertificateEncodingException, IOException {
        if (!"ARIA".equals(contentEncryptionAlgorithm)) {
            throw new UnsupportedOperationException("EnvelopedData content encryption with "
                    + contentEncryptionAlgorithm + " is not available in this stand-in of DSToolkit");
        }
        Provider provider = new BouncyCastleProvider();
        CMSEnvelopedDataGenerator generator = new CMSEnvelopedDataGenerator();
        for (X509Certificate recipient : recipients) {
            generator.addRecipientInfoGenerator(
                    new JceKeyTransRecipientInfoGenerator(recipient.getCertificate()).setProvider(provider));
        }
        return generator.generate(new CMSProcessableByteArray(content),
                new JceCMSContentEncryptorBuilder(NSRIObjectIdentifiers.id_aria128_cbc).setProvider(provider).build())
                .getEncoded();
    }
}
