/*
 * Stand-in for com.tozny aes-crypto's AesCbcWithIntegrity (not served by the registry here).
 * Written from the app's call sites only (util/PreferenceCipher.kt): keys derived from a password
 * and salt with PBKDF2, AES-128-CBC with PKCS#5 padding for confidentiality and HMAC-SHA256 over
 * IV + ciphertext for integrity. The text form of a CipherTextIvMac is this stand-in's own:
 * "base64(iv):base64(mac):base64(ciphertext)".
 */
package com.tozny.crypto.android;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.spec.KeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public final class AesCbcWithIntegrity {
    private static final String CIPHER_TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String CIPHER = "AES";
    private static final String HMAC_ALGORITHM = "HmacSHA256";
    private static final String PBE_ALGORITHM = "PBKDF2WithHmacSHA1";
    private static final int PBE_ITERATIONS = 10000;
    private static final int AES_KEY_BITS = 128;
    private static final int HMAC_KEY_BITS = 256;
    private static final int IV_BYTES = 16;

    private AesCbcWithIntegrity() {
    }

    /** The AES key and the HMAC key, both taken from one password derivation. */
    public static final class SecretKeys {
        private final SecretKey confidentialityKey;
        private final SecretKey integrityKey;

        SecretKeys(SecretKey confidentialityKey, SecretKey integrityKey) {
            this.confidentialityKey = confidentialityKey;
            this.integrityKey = integrityKey;
        }
    }

    /** IV, MAC and ciphertext of one encrypted string. */
    public static final class CipherTextIvMac {
        private final byte[] cipherText;
        private final byte[] iv;
        private final byte[] mac;

        CipherTextIvMac(byte[] cipherText, byte[] iv, byte[] mac) {
            this.cipherText = cipherText;
            this.iv = iv;
            this.mac = mac;
        }

        /** Parses the text form written by toString(). */
        public CipherTextIvMac(String base64IvMacCipherText) {
            String[] parts = base64IvMacCipherText.split(":");
            if (parts.length != 3) {
                throw new IllegalArgumentException("Expected iv:mac:ciphertext");
            }
            iv = Base64.decode(parts[0], Base64.NO_WRAP);
            mac = Base64.decode(parts[1], Base64.NO_WRAP);
            cipherText = Base64.decode(parts[2], Base64.NO_WRAP);
        }

        @Override
        public String toString() {
            return Base64.encodeToString(iv, Base64.NO_WRAP) + ":" + Base64.encodeToString(mac, Base64.NO_WRAP)
                    + ":" + Base64.encodeToString(cipherText, Base64.NO_WRAP);
        }
    }

    public static SecretKeys generateKeyFromPassword(String password, byte[] salt)
            throws GeneralSecurityException {
        KeySpec keySpec = new PBEKeySpec(password.toCharArray(), salt, PBE_ITERATIONS,
                AES_KEY_BITS + HMAC_KEY_BITS);
        byte[] keyBytes = SecretKeyFactory.getInstance(PBE_ALGORITHM).generateSecret(keySpec).getEncoded();
        byte[] aesKey = Arrays.copyOfRange(keyBytes, 0, AES_KEY_BITS / 8);
        byte[] hmacKey = Arrays.copyOfRange(keyBytes, AES_KEY_BITS / 8, keyBytes.length);
        return new SecretKeys(new SecretKeySpec(aesKey, CIPHER), new SecretKeySpec(hmacKey, HMAC_ALGORITHM));
    }

    /** Encrypts the UTF-8 bytes of plaintext under a fresh random IV. */
    public static CipherTextIvMac encrypt(String plaintext, SecretKeys secretKeys)
            throws UnsupportedEncodingException, GeneralSecurityException {
        byte[] iv = new byte[IV_BYTES];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, secretKeys.confidentialityKey, new IvParameterSpec(iv));
        byte[] cipherText = cipher.doFinal(plaintext.getBytes("UTF-8"));
        return new CipherTextIvMac(cipherText, iv, mac(iv, cipherText, secretKeys.integrityKey));
    }

    /** Checks the MAC first; a mismatch (wrong key, altered text) throws GeneralSecurityException. */
    public static String decryptString(CipherTextIvMac civ, SecretKeys secretKeys)
            throws UnsupportedEncodingException, GeneralSecurityException {
        byte[] expected = mac(civ.iv, civ.cipherText, secretKeys.integrityKey);
        if (!MessageDigest.isEqual(expected, civ.mac)) {
            throw new GeneralSecurityException("MAC does not match: wrong key or altered cipher text");
        }
        Cipher cipher = Cipher.getInstance(CIPHER_TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, secretKeys.confidentialityKey, new IvParameterSpec(civ.iv));
        return new String(cipher.doFinal(civ.cipherText), "UTF-8");
    }

    private static byte[] mac(byte[] iv, byte[] cipherText, SecretKey integrityKey)
            throws GeneralSecurityException {
        Mac mac = Mac.getInstance(HMAC_ALGORITHM);
        mac.init(integrityKey);
        mac.update(iv);
        return mac.doFinal(cipherText);
    }
}
