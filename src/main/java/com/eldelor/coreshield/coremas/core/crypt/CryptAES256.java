/*
 * Wraps AES in CBC mode with PKCS5 padding: encrypt turns plaintext bytes into Base64 text without
 * line breaks, and decrypt Base64-decodes and then decrypts. Each call builds its own key spec, IV
 * spec and Cipher from the caller's key and IV, so no state is kept between calls. Any failure is
 * printed and yields null instead of an exception.
 */
package com.eldelor.coreshield.coremas.core.crypt;

import android.annotation.SuppressLint;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CryptAES256 implements ICryptManager {


	/**
	 * 영문 문자열을 AES 알고리즘으로 복호화 한다.
	 */
	public String decrypt(String text, byte[] key, byte[] IV) {
		String strDec = null;
		try {
			
			// The key length sets the AES variant at init: 16, 24 or 32 bytes; any other length
			// makes init throw, and the method returns null.
			SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
	        // The IV must be 16 bytes, the AES block size, and must equal the one used to encrypt.
	        IvParameterSpec iv = new IvParameterSpec(IV);
	
	        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
	    	cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
	    	
	    	// Input must be Base64 text like encrypt produces; malformed Base64 throws
	    	// IllegalArgumentException, which is caught below.
	    	byte[] urlDecoded = Base64.decode(text.getBytes(), Base64.NO_WRAP);
			
			 // 복호화
			 byte[] decrypted = cipher.doFinal(urlDecoded);
			 
			 // Bytes become a String in the platform default charset, the same one encrypt uses
			 // for text.getBytes, so both sides must run with the same default.
			 strDec = new String(decrypted);
			 
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
    	// Null when the key, IV, Base64 or padding check fails; a wrong key typically surfaces as
    	// a padding error.
    	return strDec;
		
	}
	
	
	/**
	 * 바이트 배열을 AES 알고리즘으로 복호화 한다.
	 */
	public String decrypt(byte[] text, byte[] key, byte[] IV) {
        String strDec = null;
        try {
            
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
            IvParameterSpec iv = new IvParameterSpec(IV);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            
            // Same path as the String overload, but the Base64 text arrives as raw bytes.
            byte[] urlDecoded = Base64.decode(text, Base64.NO_WRAP);
            
             // 복호화
             byte[] decrypted = cipher.doFinal(urlDecoded);
             
             strDec = new String(decrypted);
             
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return strDec;
        
    }


	
	/**
	 * 영문 문자열을 AES 알고리즘으로 암호화 한다.
	 */
	@SuppressLint("TrulyRandom")
	public String encrypt(String text, byte[] key, byte[] IV) {
		String strAES = null;
		try {
	        
	        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
	        IvParameterSpec iv = new IvParameterSpec(IV);
	
	        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
	    	cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
	    	
	    	// 암호화
	    	byte[]  encrypted = cipher.doFinal(text.getBytes());
	    	
	    	// Ciphertext length is always a multiple of 16: a 5-byte input pads to 16 bytes, which
	    	// Base64 turns into 24 characters, and even empty input yields one full padding block.
	    	byte[] b64 = Base64.encode(encrypted, Base64.NO_WRAP);
	    	
	    	strAES = new String(b64);
	    	
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
    	return strAES;
	}
	
	/**
     * 바이트 배열을 AES 알고리즘으로 암호화 한다.
     */
    public String encrypt(byte[] text, byte[] key, byte[] IV) {
        String strAES = null;
        try {
            
            SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
            IvParameterSpec iv = new IvParameterSpec(IV);

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
            
            // 암호화
            byte[] encrypted = cipher.doFinal(text);
            
            byte[] b64 = Base64.encode(encrypted, Base64.NO_WRAP);
            
            strAES = new String(b64);
            
            
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return strAES;
    }
	

}
