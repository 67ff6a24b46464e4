/*
 * Encrypts data for one recipient certificate held as a Base64 constant, building an enveloped CMS
 * message with DSToolkit and returning it as Base64. The key and IV arguments are ignored and both
 * decrypt overloads return null, so this implementation works one way only. Null or empty input
 * and any failure give null.
 */
package com.eldelor.coreshield.coremas.core.crypt;

import com.dreamsecurity.dstoolkit.DSToolkit;
import com.dreamsecurity.dstoolkit.cert.X509Certificate;
import com.dreamsecurity.dstoolkit.cms.EnvelopedData;
import com.dreamsecurity.dstoolkit.util.Base64;

public class CryptCXSign implements ICryptManager {
	
	/**
	 * Base64 of the recipient certificate bytes; it is decoded again on every encrypt call.
	 */
	private final String SERVER_AUTH = "MIICLzCCAZigAwIBAgIBATANBgkqhkiG9w0BAPWICSTGGRisIVWVNKFZGcWLJtJPBXTXS5EUGoFYTQYsLD5jMQH2ecx3qSSLRE8GS6GCMlCXOHAqmQHAH99fCOUWBrTNJEQDLMe1yh7xCZBkX93hQU9gb23dFykAUBIsPWBgPXRvJmT2LqjNJwGqKTDdFUWrShV3VaFTWGtfTASKYPLCQpRDNrWWMKNWW7KXLyNQRIPhGO6gRPR4ner5rPDEBH2HD7UWEgUUTWDcaIQJE17ySTYYDfROCASYMHw1at4kTLVsC82jWD0fp56heS0wGDUDFhTHznqGPCPLFCFCuO8BDONVKvOBWUUKLYSWHGnOlZvlvFvO3FQpd0a/4c0FyTsEePMKpHVgCVMptNf2+dkFqjOfH82bWIgaCyHDL/Ez02qxnJOsbobuN19Oq+XnfQ+InocPuHJe15e9y99P47hwUyjQZUz4c9eQY4cXAh7dLtftRmghltmrLAIktecE6QdXr/+P5JuSZlKOJXBtMlJLJK3NT9KvEiAFXL0ICBAVQPUrZGWESiFDwngAQTGOAOUHqJKKQCbMHkUL2VlwnHqTxYewOL/8zyZlztNzUVEKN2KA3ebVxikbPdD9EMn3GRy6JSn+sq7MZ75d4D02RRAP2ehmi47usSInERLbhk6i7vQnsVvMIvF4X5ULDZ1m3wNOQF95PXLJS9PG0uy5ChTWG+j4CTYxsdfr5SX6HcCC+xUYyRp=";
	

	/**
	 * 복호화는 지원하지 않으며 항상 null을 반환한다.
	 */
	@Override
	public String decrypt(String text, byte[] key, byte[] IV) {
		return null;
	}
	
	/**
	 * 복호화는 지원하지 않으며 항상 null을 반환한다.
	 */
	@Override
	public String decrypt(byte[] text, byte[] key, byte[] IV) {
	    return null;
	}


	/**
	 * 문자열을 암호화한다.
	 */
	@Override
	public String encrypt(String text, byte[] key, byte[] IV) {
        String ret = null;

        if (text != null && text.length() > 0) {
            try {
                // The toolkit is initialised with the current directory on every call, before any
                // of its objects are created.
                DSToolkit.init(".");

                Base64 decoder64 = new Base64();
                // Parsing the constant can throw; the catch below then returns null.
                X509Certificate xmyCert = new X509Certificate(decoder64.decode(this.SERVER_AUTH));

                // The envelope content is encrypted with ARIA; the first argument is passed to the
                // toolkit as is.
                EnvelopedData cms = new EnvelopedData(2, "ARIA");
                cms.addRecipient(xmyCert);
                // arrBytePlain holds the generated envelope bytes; the text becomes bytes in the
                // platform default charset.
                byte[] arrBytePlain = cms.generate(text.getBytes());

                // The toolkit's own Base64 class both decodes the certificate above and encodes
                // this result.
                ret = decoder64.encode(arrBytePlain);
            } catch (Exception e) {
                e.printStackTrace();
                ret = null;
            }
        }

		return ret;
	}
	
	/**
     * 바이트 배열을 암호화한다.
     */
    @Override
    public String encrypt(byte[] text, byte[] key, byte[] IV) {
        String ret = null;

        // An empty array is treated like null and returns null without touching the toolkit.
        if (text != null && text.length > 0) {
            try {
                DSToolkit.init(".");

                Base64 decoder64 = new Base64();
                X509Certificate xmyCert = new X509Certificate(decoder64.decode(this.SERVER_AUTH));

                EnvelopedData cms = new EnvelopedData(2, "ARIA");
                cms.addRecipient(xmyCert);
                byte[] arrBytePlain = cms.generate(text);

                ret = decoder64.encode(arrBytePlain);
            } catch (Exception e) {
                e.printStackTrace();
                ret = null;
            }
        }

        return ret;
    }
}
